package assetpack

/**
 * The service that downloads asset packs, told the outcome the app saw for a session.
 */
interface AssetPackService {
    fun notifyCompleted(sessionId: Int, packName: String)

    fun notifyFailed(sessionId: Int)

    fun cancelDownloads(packNames: List<String>)
}
