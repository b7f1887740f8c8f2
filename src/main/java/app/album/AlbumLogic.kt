package app.album

/**
 * Immutable picker settings; being a data class gives it value equality and copy().
 */
data class AlbumLogic(
    val isSingleMode: Boolean,
    val isTipLimitSize: Boolean,
    val maxSize: Int
)
