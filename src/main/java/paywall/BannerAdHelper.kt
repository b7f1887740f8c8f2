package paywall

import android.app.Activity
import android.content.Intent

/**
 * Builds the intent of the remove-ads paywall that a banner or card opens; [placement] names the
 * spot it was opened from in the paywall's log.
 */
object BannerAdHelper {
    fun createIntent(placement: String, activity: Activity): Intent =
        SubscribeBaseActivity.createIntent(activity, 5, placement)

    /** [createIntent] in the form the AI folder list calls. */
    fun setupIntent(placement: String, activity: Activity): Intent = createIntent(placement, activity)
}
