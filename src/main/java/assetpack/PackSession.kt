package assetpack

/** One download session of an asset pack, for the app version that started it. */
class PackSession(@JvmField val sessionId: Int, @JvmField val appVersionCode: Int, @JvmField val state: PackState)
