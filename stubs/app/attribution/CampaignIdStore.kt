// A stand-in for the Facebook SDK's store of the ad campaign ids an install came from (its name in
// the app's build: app.attribution.CampaignIdStore), because the SDK is not part of this build.
package app.attribution

/** The campaign ids of this install; the SDK never ran, so there is no store. */
class CampaignIdStore private constructor() {
    fun getCampaignIds(): String? = null

    companion object {
        @JvmStatic
        fun getInstance(): CampaignIdStore? = null
    }
}
