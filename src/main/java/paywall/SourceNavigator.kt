package paywall

import android.app.Activity
import android.content.Intent
import app.iap.IapRepo
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXOldSubscribeActivity

/**
 * Base of the second paywall pages (Page2PlanX...), the ones opened from home, the settings, the
 * files tab and imports. The page with the free trial is shown while the store offers the trial;
 * otherwise the older page without it.
 */
abstract class SourceNavigator : SubscribeBaseActivity() {

    companion object {
        /** The page for scene [type], logged as [source] ("ef_ds"). */
        fun createIntent(activity: Activity, type: Int, source: String): Intent {
            val page = if (IapRepo.getInstance(activity).hasPremiumOffer("yearlyfreetrial")) {
                Page2PlanXNewSubscribeActivity::class.java
            } else {
                Page2PlanXOldSubscribeActivity::class.java
            }
            return Intent(activity, page).putExtra("st", type).putExtra("ef_ds", source)
        }

        /** Opens the page; its result comes back under [requestCode]. */
        fun start(activity: Activity, type: Int = 0, source: String = "", requestCode: Int = 5835) {
            activity.startActivityForResult(createIntent(activity, type, source), requestCode)
        }

        fun launch(activity: Activity, type: Int, source: String, requestCode: Int) =
            start(activity, type, source, requestCode)

        fun navigate(activity: Activity, type: Int, source: String) = start(activity, type, source)
    }
}
