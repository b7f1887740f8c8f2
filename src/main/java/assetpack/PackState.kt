package assetpack

/**
 * The download state of one asset pack: its name, version, status, size and slices.
 */
class PackState(
    @JvmField val name: String,
    @JvmField val version: Long,
    @JvmField var status: Int,
    @JvmField val totalBytes: Long,
    @JvmField val slices: List<SliceState>,
    @JvmField val versionTag: String?,
)
