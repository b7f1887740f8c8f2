package logging

/**
 * The ad log. Its hidden strings stay as the code gives them; nothing is decoded: [d] hands its
 * first argument back unchanged. [enabled] turns on the ad loaders' "ad_log" lines (off).
 */
object AdLog {
    @JvmField
    var enabled = false

    @JvmStatic
    fun d(text: String, key: String): String = text
}
