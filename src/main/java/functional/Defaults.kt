package functional

/** Fallbacks for missing values. */
object Defaults {
    @JvmStatic
    fun <T> orDefault(value: T?, default: T): T = value ?: default
}
