/*
 * Opens settings for kind 0 and shares the selected documents for any other kind, logging the
 * share only when something is selected.
 */
package app.home

import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.main.setting.SettingActivity

class HomeSettingShareAction(private val kind: Int, private val owner: HomeFragment) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                val ctx = owner.activity
                if (ctx != null) {
                    // 0 is View.VISIBLE; a null overlay compares as null and gives false, so
                    // settings then opens without the upgrade flag.
                    val showUpgrade = owner.upgradeBadgeOverlay?.visibility == 0
                    SettingActivity.start(ctx, showUpgrade)
                }
            }
            else -> {
                // share selected docs
                if (owner.adapter.getSelectedCount() > 0) {
                    owner.openSelectedFiles()
                    AnalyticsTracker.logAction("file_select", "select_share_click")
                    AnalyticsTracker.logAction("share", "share_click_from_selectfile")
                }
            }
        }
    }
}
