package app.limit

import android.app.Activity
import paywall.SubscribeBaseActivity

/**
 * The paywall that the scan-limit card opens: the subscription page of scene 9 (unlimited
 * scanning), logged as [display]'s source.
 */
object PremiumScreenActivity {
    @JvmStatic
    fun display(activity: Activity, source: String) {
        SubscribeBaseActivity.start(activity, 9, source)
    }
}
