package app.share

import android.net.Uri
import app.ad.AdManager
import app.analytics2.AiDocReporter
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.fileutil.FileUtil
import app.fileutil.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackHelper
import app.share.ShareAppInfo
import share.ShareIntents
import java.io.File
import zalrorio.scan.pdf.scanner.free.R

class ShareTextFileAction(private val host: SharePDFHelper, private val item: ShareAppInfo?) {
    suspend fun run() {
        host.sourceType = host.activity.getSourceType()
        val content = host.pendingText
        val name = host.pendingTitle

        if (content != null && name != null) {
            host.callback.postDelayedStep(1)
            val activity = host.activity
            val repo = FileDataRepo.getInstance(activity)
            val cacheFile = repo.createCacheFile(activity, name)

            FileUtil.writeStringToFile(content, cacheFile)

            val uriList = withContext(Dispatchers.IO) {
                ShareUriListAction(host, cacheFile).run()
            }

            // Closes the progress step posted at the start, once the URI list has been built.
            host.callback.closeAfterDelay()

            val filesToShare = arrayListOf(cacheFile)
            val shareText = activity.getString(R.string.tools_share_text_link, "https://share.example/app")

            ShareIntents.createShareIntent(activity, filesToShare, uriList, shareText, item, "text/*", 1)

            val currentDoc = host.currentDocument
            val currentDocs = host.currentDocuments
            if (currentDoc != null && currentDocs != null) {
                AiDocReporter.reportScanFiles(activity, currentDoc, currentDocs, true)
            }

            // Count this share and mark it in the pending feedback flags
            val feedback = FeedbackHelper.getInstance(activity)
            val shareCount = feedback.getShareCount() + 1
            // The stored value and the cached count are both the old count plus one, so 4 becomes
            // 5.
            PrefsManager.get(feedback.context).putInt("rud_11", feedback.getShareCount() + 1, false)
            feedback.cachedShareCount = shareCount
            // Bit 2 is added to the cached flags only when the loaded flags lack it; a null cache
            // stays null.
            if ((feedback.loadFlags() and 2) == 0) {
                feedback.cachedFlags = feedback.cachedFlags?.let { it or 2 }
            }

            if (FeedbackHelper.getInstance(activity).shouldAskFeedback()) {
                AdManager.onShareFinished(activity)
            } else {
                AdManager.onShareFinished(activity)
            }

            // The chosen app is recorded; with no app chosen there is nothing to record.
            item?.let { AppSettings.get(activity).addShareApp(it) }
        }
    }

    class ShareUriListAction(private val host: SharePDFHelper, private val file: File) {
        suspend fun run(): ArrayList<Uri> {
            val list = ArrayList<Uri>()
            val uri = host.getShareUri(file)
            if (uri != null) {
                list.add(uri)
            }
            return list
        }
    }
}
