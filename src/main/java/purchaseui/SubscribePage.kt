package purchaseui

import android.app.Activity
import paywall.PaywallLauncher

/** Opens the subscribe page for a scene (1 unless given), logged under [sourceType]. */
object SubscribePage {
    @JvmStatic
    fun start(activity: Activity, type: Int = 1, sourceType: String) {
        PaywallLauncher.start(activity, type, sourceType)
    }
}
