/*
 * Finishes the crop screen for a CutActivity. It marks the finish, refreshes the UI and logs
 * analytics. For the two retake launch types it replaces the page list with one stored file. It
 * then saves and clears every page image. Several pages complete the crop at once; otherwise
 * thumbnails are generated behind a loading dialog before completing.
 */
package app.crop

import app.ai.AiDocumentStore
import app.ai.file.clearAiFileImage
import app.ai.file.generateThumbnail
import app.ai.file.saveAiFileImage
import app.analytics.AnalyticsTracker
import app.enums.DocumentType
import app.filedata.FileDataRepo
import app.analytics.AnalyticsTracker as EventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import java.io.File

suspend fun finishCropCoroutine(g: CutActivity) {
    CutActivity.prepareFinish(g)
    g.refreshUi()

    if (g.pages.size > 1) {
        // The label joins the checked count and the page total, so 2 checked of 5 pages gives
        // "2_5".
        AnalyticsTracker.log("autocrop_batch_", "${g.countCheckedPages()}_${g.pages.size}", "log", "autocrop_batch")
    }

    if (g.isManualAdjusted() && g.countCheckedPages() > 0) {
        EventTracker.logAction("crop", "crop_manualadjust")
    }
    when (g.cardType) {
        DocumentType.TYPE_RETAKE_CACHE_FROM_FILTER -> {
            // The retake path arrives in extra "d"; with no path nothing is replaced.
            val filePath = g.intent.getStringExtra("d")
            if (filePath != null) {
                val storedFile = AiDocumentStore.storeFactory.getStore(g).findFileByPath(filePath)
                if (storedFile != null) {
                    storedFile.resetForRetake()
                }
                val retakeFile = g.getRetakeFile()
                if (retakeFile != null) {
                    val rawFile = retakeFile.getRawPath(g)
                    val file = File(rawFile)
                    // The swap needs both the stored file and an existing raw file on disk, and
                    // then leaves exactly one page.
                    if (storedFile != null && file.exists()) {
                        FileDataRepo.getInstance(g).replaceAiFile(g, storedFile, retakeFile)
                        g.pages.clear()
                        g.pages.add(storedFile)
                    }
                }
            }
        }
        DocumentType.TYPE_RETAKE_FROM_RESULT_OCR -> {
            // Missing extras default to 0L, and the document loads on the IO dispatcher before the
            // file lookup.
            val documentId = g.intent.getLongExtra("b", 0L)
            withContext(Dispatchers.IO) {
                g.loadRetakeDocument(documentId)
            }
            val fileId = g.intent.getLongExtra("c", 0L)
            val aiFileById = FileDataRepo.getInstance(g).findAiFileById(fileId)
            if (aiFileById != null) {
                g.pages.clear()
                g.pages.add(aiFileById)
            }
        }
        else -> {}
    }

    // The loop walks a copy of the page list.
    val arrayList = ArrayList(g.pages)
    for (cardBase in arrayList) {
        cardBase.saveAiFileImage(g)
        cardBase.clearAiFileImage(g)
        // A non-empty removeFilterName discards the page's OCR result.
        if (cardBase.removeFilterName.length > 0) {
            cardBase.ocrResult = null
        }
    }

    // Several pages without the special launch type finish right away
    if (g.pages.size != 1 && !g.shouldSkipProcessing() && g.fromType != 4366) {
        BaseMediaRepo.completeCrop(g, false, 3)
        return
    }

    // Thumbnails are made one page at a time, and the dialog counts from 1, so 3 pages show 1/3,
    // 2/3, 3/3.
    if (!g.shouldSkipProcessing()) {
        g.showLoadingDialog(g.pages.size)
        val size = g.pages.size
        for (index in 0 until size) {
            g.loadingDialog?.updateCount(index + 1, g.pages.size)
            g.pages[index].generateThumbnail(g)
        }
    }

    BaseMediaRepo.completeCrop(g, !g.shouldSkipProcessing(), 1)

    // The dialog is hidden only on the path that showed it.
    if (!g.shouldSkipProcessing()) {
        g.hideLoadingDialog()
    }
}
