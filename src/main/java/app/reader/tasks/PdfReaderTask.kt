/*
 * Runs one of two reader actions chosen by actionId. Id 0 moves the reader to the page of a
 * pending text-block jump. Any other id logs where PDF editing was opened from and then starts it.
 */
package app.reader.tasks

import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class PdfReaderTask(
    private val activity: PDFReaderActivity,
    private val actionId: Int
) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> {
                val view = activity.pdfView
                if (view != null && view.isEditTextMode()) {
                    val block = view.pendingJump
                    // The jump happens only with a pending block and an unlocked selected block.
                    // On the editor's own page it jumps only when the editor is not visible,
                    // setting keepEditorOnJump first.
                    if (block != null && view.textEditor != null && view.textEditor.selectedBlock != null && !view.textEditor.selectedBlock.locked) {
                        if (block.page == view.textEditor.pageIndex) {
                            if (!view.textEditor.isEditorVisible(true)) {
                                view.keepEditorOnJump = true
                                view.setDisplayedViewIndex(view.pendingJump.page)
                            }
                        } else {
                            view.setDisplayedViewIndex(view.pendingJump.page)
                        }
                    }
                }
            }
            else -> {
                AnalyticsTracker.logAction("tools_pass", "tools_pass_show_editpdf")
                activity.editDoneAction = EditPdfDoneRunnable()
                var from = activity.intent.getStringExtra("es_opedt")
                if (from == null || from.length <= 0) {
                    from = null
                }
                // A missing or empty es_opedt extra falls back to pdfread, which gives the event
                // pdfedit_click_from_pdfread.
                if (from == null) {
                    from = "pdfread"
                }
                AnalyticsTracker.logAction("pdfedit", "pdfedit_click_from_$from")
                activity.startPdfEdit()
            }
        }
    }
}
