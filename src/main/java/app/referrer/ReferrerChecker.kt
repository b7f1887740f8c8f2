package app.referrer

/** Tells installs that came with an attribution value (from a campaign) from organic ones. */
object ReferrerChecker {

    /** True once an attribution value is known for this install. */
    @JvmStatic
    fun isEnabled(): Boolean = ReferrerState.value.isNotEmpty()

    @JvmStatic
    fun isFlagged(): Boolean = isEnabled()
}
