// A stand-in for the myTarget ad SDK's native ad data (renamed into the app), because the ad SDK
// is not rebuilt here. It holds the fields the ad-context report reads; nothing fills it.
package app.admodel

/** What a native ad shows: its texts, store and rating, and its disclaimer. */
class AdMeta(
    @JvmField var navigationType: String = "",
    @JvmField var storeType: String? = null,
    @JvmField var title: String? = null,
    @JvmField var ctaText: String? = null,
    @JvmField var domain: String? = null,
    @JvmField var ageRestrictions: String? = null,
    @JvmField var disclaimer: String? = null,
    @JvmField var disclaimerInfo: DisclaimerInfo? = null,
    @JvmField var rating: Float = 0f,
    @JvmField var votes: Int = 0,
    @JvmField var description: String? = null,
    @JvmField var hasVideo: Boolean = false,
) {
    class DisclaimerInfo(@JvmField val disclaimerType: Int, @JvmField val disclaimerText: String)
}
