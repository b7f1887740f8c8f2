package app.album

/**
 * Immutable picker settings; being a data class gives it value equality and copy().
 */
data class AlbumLogic(
    val isSingleMode: Boolean,
    val isTipLimitSize: Boolean,
    val maxSize: Int
) {
    /** The pickers' order: the largest selection first, then the two flags. */
    constructor(maxSize: Int, isSingleMode: Boolean, isTipLimitSize: Boolean) :
        this(isSingleMode, isTipLimitSize, maxSize)
}

/** The name the pickers use for these settings. */
typealias AlbumOptions = AlbumLogic
