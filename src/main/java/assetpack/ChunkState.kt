package assetpack

/** One downloaded chunk of a pack slice; [available] once its data can be read. */
class ChunkState {
    @JvmField
    var available: Boolean = false
}
