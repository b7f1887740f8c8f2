package app.time

/**
 * The last edit time handed to a page, kept so that each new one is later than the one before.
 */
object TimeCounter {
    @JvmField
    var lastTouchTime: Long = 0L
}
