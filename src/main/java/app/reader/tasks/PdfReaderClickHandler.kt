/*
 * Handles clicks on reader-screen buttons, choosing the action by actionId. Id 0 logs two
 * analytics events and starts PDF editing. Id 1 enters doodle mode on the focused page: it swaps
 * the read toolbar and bottom menu for the edit toolbar, the undo, redo and done buttons and the
 * paint panel. Any other id opens the tools menu.
 */
package app.reader.tasks

import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.AnalyticsTracker as FeatureUsageRecorder
import lib.zj.pdfeditor.PDFReaderView
import lib.zj.pdfeditor.PageView
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class PdfReaderClickHandler(private val activity: PDFReaderActivity, private val actionId: Int) : (View) -> Unit {
    override fun invoke(v: View) {
        var optionsView: View?
        when (actionId) {
            0 -> {
                AnalyticsTracker.logAction("pdfedit", "pdfedit_click_from_pdf")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_editpdf")
                activity.startPdfEdit()
            }
            1 -> {
                val booleanValue = activity.isEditing()
                // The doodle click event is logged only outside editing, while the core-feature
                // event below is logged on every id-1 click.
                if (!booleanValue) {
                    AnalyticsTracker.logAction("files_readpage", "read_doodle_click")
                }
                // Without a focused page view nothing changes mode, but the analytics, the usage
                // mark and the tip hiding below still run.
                if (activity.pdfView?.getFocusView() != null) {
                    val pageView = activity.pdfView?.getFocusView() as PageView?
                    pageView?.setMode_paint(0)
                    activity.isDoodleMode = true
                    activity.setEditToolbarVisible(true, true)
                    if (activity.doodleUndoView != null) {
                        activity.doodleUndoView?.visibility = View.VISIBLE
                    }
                    if (activity.doodleRedoView != null) {
                        activity.doodleRedoView?.visibility = View.VISIBLE
                    }
                    activity.doodleDoneView?.visibility = View.VISIBLE
                    activity.setReadToolbarVisible(false, false)
                    activity.setBottomMenuVisible(false)
                    activity.confirmMode = PDFReaderActivity.ConfirmMode.Accept
                    activity.toolType = PDFReaderActivity.ToolType.Ink
                    // The view is put into Drawing with select-delete turned off. Then the
                    // undo/redo buttons are refreshed, and the activity is registered to receive
                    // later undo/redo state changes.
                    activity.pdfView?.setMode(PDFReaderView.Mode.Drawing)
                    activity.setPaintPanelVisible(true)
                    activity.pdfView?.setCanSelectDelete(false)
                    activity.updateUndoRedoState()
                    activity.pdfView?.setUnReDoStateListener(activity)
                }
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_doodle")
                FeatureUsageRecorder.markUsed(activity, "doodle")
                // After the feature is marked used, both its new-feature tip and its dot are
                // hidden, with optionsView reused for each.
                optionsView = activity.newFeatureTipView()
                if (optionsView != null) {
                    optionsView.visibility = View.GONE
                }
                optionsView = activity.newFeatureDotView
                if (optionsView != null) {
                    optionsView.visibility = View.GONE
                }
            }
            else -> activity.showToolsMenu()
        }
    }
}
