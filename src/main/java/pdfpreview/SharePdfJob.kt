/*
 * Shares the open document as a PDF. If no page has a watermark and no signature is placed, the
 * document goes straight to the share helper. Otherwise the job copies the document, renders each
 * sorted page with its signatures and watermark off the main thread, and saves each result as that
 * page's sign image while a progress dialog counts up. It then shares the store's current
 * document. Purchase state decides both the page frame and whether sharing is enabled.
 */
package pdfpreview

import ai.folder.AiFile
import app.ai.AiDocumentStore
import app.ai.file.cropAiImage
import app.dialog.ProgressCounterDialog
import app.iap.IapRepo
import app.image.BitmapProcessor
import lists.ListUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import java.io.File

class SharePdfJob(val activity: PDFPreviewActivity) {
    suspend fun share() {
        val signMap = activity.signaturePositions
        // Nothing happens without a loaded document.
        val document = activity.aiDocument ?: return
        // This also decides whether pages get a frame (withFrame is its inverse) and the value of
        // the helper's shareEnabled.
        val shouldShowPurchase = IapRepo.getInstance(activity).shouldShowPurchase(
            RemoteConfig.getInstance().isSupportSubscriptionRegion(activity)
        )

        activity.pageAdapter?.let { adapter ->
            val needAddSign =
                adapter.pages.any {
                    it.watermarkData != null
                } || signMap.isNotEmpty()

            if (!needAddSign) {
                val list = arrayListOf<AiFile>()

                for (i in 0 until document.getFileListSorted().size) {
                    if (activity.pageAdapter?.isSelected(i) == true) {
                        list.add(document.fileList[i])
                    }
                }


                val helper = activity.sharePdfHelper

                // Shares the document as it is, with no re-rendering.
                helper.startShare(ListUtils.of(document), null, !shouldShowPurchase)
                helper.shareEnabled = !shouldShowPurchase
                return
            }
        }

        // The adapter's size mode wins; the document's stored orientation is used only when there
        // is no adapter.
        val sizeMode = activity.pageAdapter?.sizeMode ?: document.pdfPageOrientationType
        val pageSize = document.pdfPageSizeType

        val list = document.getFileListSorted()
        val size = list.size

        // The dialog is created once and reused on later shares.
        if (activity.progressDialog == null) {
            activity.progressDialog =
                ProgressCounterDialog.showDefault(
                    activity,
                    size,
                    R.string.doc_generating_text,
                )
        }

        activity.progressDialog?.show()

        // Copies before writing page images, and the final share reads the store's currentDocument
        // rather than document.
        AiDocumentStore.getInstance(activity).copyDocument(activity, document)

        val files = arrayListOf<AiFile>()
        for (i in 0 until list.size) {
            activity.progressDialog?.updateCount(i, list.size)

            // Unselected pages are still rendered and saved; only selected ones are gathered into
            // files.
            val needAdd = activity.pageAdapter?.isSelected(i) ?: false
            // aiPages must match the sorted list in order and have at least as many entries. The
            // page without its sign.jpg (which carries its watermark): the watermark is drawn below.
            val bitmap = activity.aiPages[i].cropAiImage(activity, hasFilter = false)
            val list = signMap[list[i].id]
            val watermarkData = activity.aiPages[i].watermarkData
            // Only the drawing runs on Dispatchers.Default; the file writes below run on the
            // caller's context.
            val generate = withContext(Dispatchers.Default) {
                PdfPageBitmapJob(
                    bitmap,
                    sizeMode,
                    pageSize,
                    !shouldShowPurchase,
                    activity,
                    list,
                    watermarkData
                ).render()
            }
            val file = AiDocumentStore.getInstance(activity).addFileToDocument(activity.aiPages[i])
            val root = File(file.getDirectory(activity))
            // Creates the page directory first so saveBitmap has a place to write, at quality 90.
            if (!root.exists()) root.mkdirs()
            BitmapProcessor
                .saveBitmap(generate, file.getSignPath(activity), 90)
            if (needAdd) files.add(file)
        }
        activity.progressDialog?.completeProgress()
        val currentDocument = AiDocumentStore.getInstance(activity).currentDocument

        // If the store has no current document, the job ends after the progress completes and
        // nothing is shared.
        if (currentDocument != null) {
            val helper = activity.sharePdfHelper
            helper.startShare(ListUtils.of(currentDocument), null, !shouldShowPurchase)
            helper.shareEnabled = !shouldShowPurchase
        }
    }
}
