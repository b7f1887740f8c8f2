/*
 * Settings click callback where mode selects between opening the privacy policy screen (mode 0)
 * and the terms of use screen (any other mode). Each path logs its own analytics action under
 * "settings".
 */
package app.setting.click

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.main.setting.SettingFragment
import zalrorio.scan.pdf.scanner.free.term.PrivacyPolicyActivity
import zalrorio.scan.pdf.scanner.free.term.TermOfUseActivity

class PolicyClickListener(
    val fragment: SettingFragment,
    val mode: Int,
) : (View) -> Unit{
    override fun invoke(view: View ) {


        when(mode){
            0 -> {
                val activity = fragment.activity

                if(activity != null) {
                    activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
                }
                // This is logged even when the fragment has no activity and no screen was opened.
                AnalyticsTracker.logAction("settings", "settings_policy_click")
            }
            else -> {
                // This path reads baseActivity, and when it is null both the log and the launch
                // are skipped.
                val activity = fragment.baseActivity
                if (activity != null) {
                    AnalyticsTracker.logAction("settings", "settings_terms")
                    activity.startActivity(Intent(activity, TermOfUseActivity::class.java))
                }
            }
        }

    }
}
