/*
 * Handles the sort click for kind 0 and, for any other kind, launches SourceNavigator with the
 * "home" source. Both events are logged even when no activity is available to show the dialog or
 * launch the screen.
 */
package app.home

import app.ai.dialog.SortDialog
import app.ai.rename.AiOperationListener
import app.analytics.AnalyticsTracker
import paywall.SourceNavigator

class HomeSortSubAction(private val kind: Int, private val owner: HomeFragment) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                // sort click
                val ctx = owner.getBaseActivity()
                if (ctx != null) {
                    // Needs the base activity, while the other branch uses the fragment's plain
                    // activity.
                    SortDialog.Factory.create(ctx, AiOperationListener(ctx, owner))
                }
                AnalyticsTracker.logAction("home", "home_sort_click")
            }
            else -> {
                // sub click
                val ctx = owner.activity
                if (ctx != null) {
                    SourceNavigator.launch(ctx, 0, "home", 10)
                }
                AnalyticsTracker.logAction("home", "home_sub_click")
            }
        }
    }
}
