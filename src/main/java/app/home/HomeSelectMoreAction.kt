/*
 * Handles two home-screen clicks by kind: kind 0 calls setLoading(false, true), and any other kind
 * opens the document picker and logs the click, but only when something is selected.
 */
package app.home

import app.analytics.AnalyticsTracker

class HomeSelectMoreAction(private val kind: Int, private val owner: HomeFragment) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                owner.setLoading(false, true)
            }
            else -> {
                if (owner.adapter.getSelectedCount() > 0) {
                    owner.showDocumentPicker()
                    AnalyticsTracker.logAction("file_select", "select_more_click")
                }
            }
        }
    }
}
