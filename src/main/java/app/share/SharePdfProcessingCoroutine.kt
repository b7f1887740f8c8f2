/*
 * Builds one or more PDF files from scanned pages and opens a share chooser for them. The helper
 * supplies either a single current document with its page list or a list of documents; the single
 * document wins whenever both it and its pages are set. Each PDF is written to a cache file by
 * CreatePdfCoroutine on the IO dispatcher, while progress listeners post updates to the helper's
 * callback on the main thread. Once the files exist, their share URIs are collected on IO and the
 * progress callback is closed. The chooser is then created, copies are saved to a public directory
 * in a detached job, and the share is recorded for feedback and ads.
 */
package app.share

import android.net.Uri
import app.ad.AdManager
import app.analytics2.AiDocReporter
import app.analytics2.AiFileTracker
import model.ImageQuality
import share.ShareIntents
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.iap.IapRepo
import app.listener.ProgressListener
import app.log.Logger2
import pdf.coroutine.CreatePdfCoroutine
import app.progress.ProgressTracker
import java.io.File
import kotlin.jvm.internal.Ref.IntRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackHelper
import zalrorio.scan.pdf.scanner.free.feedback.PurchaseConfig

/**
 * Implements a suspend function type so it can be started as a coroutine body; it reads all its
 * inputs from the helper at call time.
 */
class SharePdfProcessingCoroutine(
    private val helper: SharePDFHelper
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /** The form the shared click dispatcher builds it in; the continuation is not used. */
    constructor(helper: SharePDFHelper, completion: kotlin.coroutines.Continuation<*>?) : this(helper)

    /**
     * The scope argument is ignored; all the work happens in invokeSuspend.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend() {
        val host = helper.activity
        val sourceType = host.getLayoutResId()
        helper.sourceType = sourceType
        // Example: a stored ORIGINAL with shouldShowPurchase returning false is rewritten to
        // MEDIUM. A stored null becomes ORIGINAL or MEDIUM by the same check and is saved. Any
        // other stored quality is used unchanged.
        var quality = AppSettings.getInstance(host).getPdfFileSize()
        var high = ImageQuality.ORIGINAL
        // Original quality falls back to medium when the purchase check fails.
        if (quality == high) {
            if (!IapRepo.getInstance(host).shouldShowPurchase(
                    PurchaseConfig.getInstance().getSkuId(host)
                )
            ) {
                quality = ImageQuality.MEDIUM
                AppSettings.getInstance(host).setPdfFileSize(quality)
            }
        } else if (quality == null) {
            if (!IapRepo.getInstance(host).shouldShowPurchase(
                    PurchaseConfig.getInstance().getSkuId(host)
                )
            ) {
                // high is reused as the value to store, so changing it here changes what is saved
                // below.
                high = ImageQuality.MEDIUM
            }
            AppSettings.getInstance(host).setPdfFileSize(high)
            quality = high
        }
        val targets = java.util.ArrayList<File>()
        val document = helper.currentDocument
        val progress: ProgressTracker = helper.callback
        val payload = helper.currentDocuments
        // The single-document path needs both currentDocument and currentDocuments; if only one is
        // set, the code falls through to documentList.
        if (document != null && payload != null) {
            // The step count posted is the page count of the single document.
            progress.postDelayedStep(payload.size)
            Logger2.log("testShare process aiFileList size: " + helper.currentDocuments!!.size)
            val entries = java.util.ArrayList<String>(helper.currentDocuments!!.size)
            val pages = helper.currentDocuments
            if (pages != null) {
                for (page in pages) {
                    val entry = page.getBestImagePath(host)
                    entries.add(entry)
                }
            }
            val repo = FileDataRepo.getInstance(host)
            // Example: a document named Invoice gives a cache file named Invoice.pdf.
            val fileName = helper.currentDocument!!.displayName + ".pdf"
            val output = repo.createCacheFile(host, fileName)
            val reporter = FileProgressReporter(helper)
            val shared = java.util.ArrayList<String>()
            // When showDialog is false, the shared list stays empty and is passed to
            // CreatePdfCoroutine that way.
            if (helper.showDialog) {
                val sharedPages = helper.currentDocuments
                if (sharedPages != null) {
                    for (page in sharedPages) {
                        val entry = page.getBestImagePath(host)
                        shared.add(entry)
                    }
                }
            }
            val path = output.absolutePath
            val selected = helper.currentDocument!!.pdfPageOrientationType
            val header = helper.currentDocument!!.pdfPageSizeType
            val enabled = helper.shareEnabled
            // withContext suspends until run returns, so the file is added to targets only after
            // generation has finished.
            withContext(Dispatchers.IO) {
                CreatePdfCoroutine(
                    host, quality,
                    path,
                    header,
                    entries,
                    reporter,
                    shared,
                    selected,
                    enabled
                ).run()
            }
            targets.add(output)
            // Here reporting follows the single PDF; the list path reports once, after its loop.
            AiDocReporter.reportAiFiles(
                helper.activity, helper.currentDocument!!, helper.currentDocuments!!, true
            )
            AiFileTracker.reportImportedFiles(
                helper.activity, helper.currentDocuments!!, true
            )
        } else {
            val docs = helper.documentList
            // A null or empty documentList produces no files, yet the code below still collects
            // URIs and builds the chooser with empty lists.
            if (docs != null && docs.isNotEmpty()) {
                // These IntRefs are shared with every PageProgressReporter, so the page counter
                // runs across all documents rather than restarting for each file.
                val total = IntRef()
                val page = IntRef()
                val counted = helper.documentList
                if (counted != null) {
                    for (doc in counted) {
                        // Example: documents with 3 and 2 pages give a total of 5.
                        total.element += doc.fileList.size
                    }
                }
                progress.postDelayedStep(total.element)
                val size = helper.documentList!!.size
                var index = 0
                // size is taken once before the loop, while documentList is re-read on each
                // iteration.
                while (index < size) {
                    val item = helper.documentList!![index]
                    val pages = item.fileList
                    val entries = java.util.ArrayList<String>(
                        pages.size
                    )
                    // Pages come from getFileListSorted(), while the shared list below uses fileList as
                    // stored.
                    val mapped = item.getFileListSorted()
                    for (value in mapped) {
                        val entry = value.getBestImagePath(host)
                        entries.add(entry)
                    }
                    val repo = FileDataRepo.getInstance(host)
                    val fileName = item.displayName + ".pdf"
                    val output = repo.createCacheFile(host, fileName)
                    val shared = java.util.ArrayList<String>()
                    if (helper.showDialog) {
                        for (value in item.fileList) {
                            val entry = value.getBestImagePath(host)
                            shared.add(entry)
                        }
                    }
                    val path = output.absolutePath
                    val selected = item.pdfPageOrientationType
                    val header = item.pdfPageSizeType
                    // Each document gets a new reporter, but all share the same counters: after a
                    // 3-page document has reported three times, the first report of the second
                    // document shows 4 of 5.
                    val reporter = PageProgressReporter(
                        helper, total, page
                    )
                    val enabled = helper.shareEnabled
                    withContext(Dispatchers.IO) {
                        CreatePdfCoroutine(
                            host, quality,
                            path,
                            header,
                            entries,
                            reporter,
                            shared,
                            selected,
                            enabled
                        ).run()
                    }
                    targets.add(output)
                    index++
                }
                AiDocReporter.reportAiDocs(helper.activity, helper.documentList!!, true)
            }
        }
        // Files whose getShareUri returns null are dropped, so uris can be shorter than targets.
        val uris = withContext(Dispatchers.IO) {
            ShareUriCollector(
                helper, targets
            ).collect()
        }
        // closeAfterDelay is called on the progress callback before the chooser is created.
        helper.callback.closeAfterDelay()
        val library = host.getString(
            R.string.Get100PermissionsAndDocumentScannerApp,
            "https://link.example/app"
        )
        // The mime type "application/pdf" and 3068 are passed through unchanged, together with
        // both the file list and the URI list.
        ShareIntents.createChooserIntent(
            host,
            targets,
            uris,
            library,
            helper.pendingCallback,
            "application/pdf",
            3068,
            helper.componentNames
        )
        // The copy runs in GlobalScope, so it is not tied to the activity, and this method does
        // not wait for it.
        GlobalScope.launch(Dispatchers.IO) {
            helper.saveSharedPDFToPublicDirectory(targets)
        }
        // recordShare runs before shouldAskFeedback is read.
        FeedbackHelper.getInstance(host).recordShare(host)
        val ask = FeedbackHelper.getInstance(host).shouldAskFeedback()
        if (ask) {
            AdManager.onShareFinished(host)
        } else {
            AdManager.onShareFinished(host)
        }
    }

    /**
     * Ignores the value and max it receives; instead, each call adds one to the shared page
     * counter and reports it against the shared total.
     */
    private class PageProgressReporter(
        private val helper: SharePDFHelper,
        private val total: IntRef,
        private val page: IntRef
    ) : ProgressListener {
        override fun onProgress(value: Int, max: Int) {
            val host = helper.activity
            host.launch(Dispatchers.Main) {
                // The increment runs inside the main-thread coroutine, so every update of
                // page.element happens on the main thread.
                val current = ++page.element
                helper.callback.notifySheetOffset(current, total.element)
            }
        }
    }

    private class FileProgressReporter(
        private val helper: SharePDFHelper
    ) : ProgressListener {
        /**
         * Forwards the listener's own value and max unchanged; this reporter is used only on the
         * single-document path.
         */
        override fun onProgress(value: Int, max: Int) {
            val host = helper.activity
            host.launch(Dispatchers.Main) {
                helper.callback.notifySheetOffset(value, max)
            }
        }
    }

    /**
     * Maps each output file to a share URI through the helper.
     */
    private class ShareUriCollector(
        private val helper: SharePDFHelper,
        private val files: java.util.ArrayList<File>
    ) {
        fun collect(): java.util.ArrayList<Uri> {
            val uris = java.util.ArrayList<Uri>()
            // Order follows the file list, and a null URI is skipped rather than added.
            for (file in files) {
                val uri = helper.getShareUri(file)
                if (uri != null) {
                    uris.add(uri)
                }
            }
            return uris
        }
    }
}
