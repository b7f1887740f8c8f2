package common

/**
 * The last modification time handed out to a saved file, so that each save gets a later one.
 */
object UniqueTime {
    @JvmStatic
    var last: Long = 0L
}
