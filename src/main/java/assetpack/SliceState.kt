package assetpack

/**
 * One slice of an asset pack: its id, the hash and size of its uncompressed data, its chunks and
 * how it is packed (a compression format, or a patch format for a patch).
 */
class SliceState(
    @JvmField val id: String,
    @JvmField val hash: String?,
    @JvmField val size: Long,
    @JvmField val chunks: List<ChunkState>,
    @JvmField val compressionFormat: Int,
    @JvmField val patchFormat: Int,
)
