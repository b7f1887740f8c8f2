/*
 * Routes a detail-dialog click by kind: 0 calls onDeleteClicked, dismisses, then tracks "wm"
 * through AnalyticsTracker; any other kind calls onEditClicked and dismisses without tracking.
 */
package app.dialog3

import android.view.View
import app.compat.AnalyticsTracker

class DetailWindowClickListener(
    val dialog: AiDocumentDetailDialog,
    val kind: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                dialog.listener.onDeleteClicked()
                dialog.dismiss()
                AnalyticsTracker.track(dialog.activity, "wm")
            }
            else -> {
                dialog.listener.onEditClicked()
                dialog.dismiss()
            }
        }
    }
}
