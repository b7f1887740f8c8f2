/*
 * Confirm-dialog action that deletes the crop screen's current page. With one page left it clears
 * the whole document, may reopen capture, and finishes with result 8955. Otherwise it removes the
 * file, reloads pages from the store, and updates the pager, the indicator and the delete button.
 */
package app.crop

import app.ai.AiDocumentStore
import app.dialog.SimpleConfirmDialog
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import android.view.View

class DeletePageCallback(val activity: CutActivity) :
    SimpleConfirmDialog.ActionListener {

    override fun onAction() {
        activity.run {
            if (pages.size <= 1) {
                AiDocumentStore.getInstance(activity).clearDocument(activity)
                // Capture is reopened only when the intent's h extra is true, using its a extra as
                // the article id.
                if (intent.getBooleanExtra("h", false)) {
                    val articleId = intent.getLongExtra("a", 0L)
                    val docType = documentType!!
                    CameraActivityLogic.Launcher.startCapture(
                        activity,
                        articleId,
                        docType,
                        false
                    )
                }


                setResult(8955)
                finish()
                return
            }

            getCurrentPage()?.also {
                AiDocumentStore.getInstance(activity)
                    .removeFile(it)
            }

            pages.clear()
            AiDocumentStore.getInstance(activity).currentDocument?.fileList?.also {
                pages.addAll(
                    it
                )
            }
            // currentPage still points at the removed index here, so this notification targets the
            // deleted slot.
            pagerAdapter?.notifyItemRemoved(currentPage)

            // Deleting the last page moves the index back: with 3 pages and index 2 deleted, the
            // index becomes 1.
            if (currentPage >= pages.size) currentPage--

            val adapter = pagerAdapter
            adapter?.onPageChanged(currentPage)

            updateIndicatorText()

            if (pages.size <= 1) {
                // The delete button is hidden once a single page remains.
                deleteView?.visibility = View.GONE
            }
        }
    }
}
