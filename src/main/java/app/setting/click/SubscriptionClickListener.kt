/*
 * Settings click callback where mode 0 opens a paywall screen through SourceNavigator with the
 * "update" source. Any other mode opens the store's subscription page with a view intent, and both
 * paths log their action even without an activity.
 */
package app.setting.click

import android.content.Intent
import android.net.Uri
import android.view.View
import app.analytics.AnalyticsTracker
import paywall.SourceNavigator
import zalrorio.scan.pdf.scanner.free.main.setting.SettingFragment

class SubscriptionClickListener(
    val fragment: SettingFragment,
    val mode: Int,
) : (View) -> Unit{

    override fun invoke(view: View ) {


        when(mode){
            0 -> {
                fragment.activity?.let {
                    SourceNavigator.start(it,  0, "update", 10)
                }
                AnalyticsTracker.logAction("settings", "settings_sub_click")
            }
            else -> {
                fragment.activity?.let {
                    // Any throwable from the launch, such as no app being able to handle the link,
                    // is printed and swallowed so the tap cannot crash the screen.
                    try {
                        val uri = Uri.parse("https://play.google.com/store/account/subscriptions")
                        val i = Intent(Intent.ACTION_VIEW, uri)
                        // The store page is started in a new task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        it.startActivity(i)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
                AnalyticsTracker.logAction("settings", "settings_managesub")
            }
        }

    }
}
