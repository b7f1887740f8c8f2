package app.share

import android.net.Uri
import app.ai.file.AiFileHelper
import app.ai.file.CleanupJob
import app.ad.AdManager
import app.analytics2.AiDocReporter
import app.analytics2.AiFileTracker
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import share.ShareIntents
import app.ui.MessageFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackHelper
import java.io.File

class SharePicProcessor(
   private val helper: SharePDFHelper,
   private val requestId: Int
) : suspend (CoroutineScope) -> Unit {

   /**
    * Since the class is itself a suspending function of a scope, invoking it only runs the share
    * and ignores the scope.
    */
   override suspend fun invoke(scope: CoroutineScope) = processSharePic()

   suspend fun processSharePic() {
      val context = helper.activity
      val files = ArrayList<File>()
      helper.sourceType = context.getLayoutResId()
      val progress = helper.callback
      val groupDocument = helper.currentDocument
      val groups = helper.currentDocuments

      // The group branch is used when both the current document and its pages are set. If neither
      // branch applies, files stays empty and the share still proceeds.
      if (groupDocument != null && groups != null) {
         progress.postDelayedStep(groups.size)
         groups.indices.forEach { i ->
            helper.callback.notifySheetOffset(i + 1, groups.size)
            // A missing page is skipped after its offset was already reported, so progress still
            // reaches the group size.
            val page = groups.getOrNull(i) ?: return@forEach
            val name = AiFileHelper.getShareImageName(page, groupDocument)
            val dest = FileDataRepo.getInstance(context).createCacheFile(context, name)
            val source = File(page.getPath(context))
            withContext(Dispatchers.IO) {
               CopyPicFileToShare(source, helper, dest).run()
            }
            files.add(dest)
         }
         AiDocReporter.reportAiFiles(context, groupDocument, groups, false)
         AiFileTracker.reportImportedFiles(helper.activity, groups, false)
      } else if (helper.documentList != null && helper.documentList?.isNotEmpty() == true) {
            // All pages are counted before anything is copied, so the full step count is known in
            // advance.
            var total = 0
            helper.documentList?.forEach { document -> total += document.pages.size }
            progress.postDelayedStep(total)
            val list = helper.documentList!!
            var count = 0
            for (index in list.indices) {
               val document = helper.documentList?.getOrNull(index) ?: continue
               val pageCount = document.pages.size
               for (i in 0 until pageCount) {
                  val item = document.pages.getOrNull(i) ?: continue
                  // Unnamed pages are numbered after their document
                  val fileName = if (item.displayName.isEmpty()) "${document.displayName}${if (i + 1 < 10) "-0" else "-"}${i + 1}.jpg" else MessageFormatter.concat(item.displayName, ".jpg")
                  // For a document named Scan, unnamed page index 2 becomes Scan-03.jpg and index
                  // 9 becomes Scan-10.jpg, since the zero is only added below ten.
                  val tempFile = FileDataRepo.getInstance(context).createCacheFile(context, fileName)
                  withContext(Dispatchers.IO) {
                     CopyPicFileToShare(File(item.getPath(context)), helper, tempFile).run()
                  }
                  files.add(tempFile)
                  // Only copied pages advance count, so skipped pages leave the last offset below
                  // total.
                  count++
                  helper.callback.notifySheetOffset(count, total)
               }
            }
            AiDocReporter.reportAiDocs(context, helper.documentList!!, false)
         }

      // Files with no URI from the helper are dropped, so uris may be shorter than files.
      val uris = withContext(Dispatchers.IO) { ShareUriCollector(files, helper).collect() }
      helper.callback.closeAfterDelay()
      val fallbackUrl = helper.activity.getString(R.string.app_download_url_short, "https://st.example/YRzQnm")
      ShareIntents.createShareIntent(context, files, uris, fallbackUrl, helper.pendingCallback, "image/*", requestId)
      GlobalScope.launch(Dispatchers.IO) {
         CleanupJob(helper, files).run()
      }

      FeedbackHelper.getInstance(context).onShare(context)
      val needNoAd = FeedbackHelper.getInstance(context)
         .isNoAdNeeded()
      if (needNoAd) {
         AdManager.onShareFinished(context)
      } else {
         AdManager.onShareFinished(context)
      }
      // pendingCallback is recorded as a share app only when it is set.
      helper.pendingCallback?.let { lastPackageName ->
         AppSettings.getInstance(context).addShareApp(lastPackageName)
      }
   }


   internal class ShareUriCollector(
      private val files: ArrayList<File>,
      private val helper: SharePDFHelper
   ) {
      fun collect(): ArrayList<Uri> {
         val uris = ArrayList<Uri>()
         for (file in files) {
            helper.getShareUri(file)?.let { uri ->
               uris.add(uri)
            }
         }
         return uris
      }
   }
}
