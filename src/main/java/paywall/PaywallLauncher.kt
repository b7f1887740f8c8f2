package paywall

import android.app.Activity

/** Opens the subscription paywall for scene [type] (see [SubscribeBaseActivity]), logged as [source]. */
object PaywallLauncher {
    fun start(activity: Activity, type: Int, source: String) {
        SubscribeBaseActivity.start(activity, type, source)
    }
}
