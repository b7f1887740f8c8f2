/*
 * Shares media files through content URIs that the app's FileProvider builds on an IO coroutine in
 * the activity's scope. shareMultiFiles checks the batch size and picks a MIME type, then either
 * calls ShareIntentHelper.shareFiles with the splash components or, in regions where RemoteConfig
 * reports subscription support, hands off to resolveShareMime. resolveShareMime groups files by
 * type, picks a title and MIME type, probes all-PDF batches for passwords, loads matching apps and
 * shows a custom sheet. Errors are logged, not passed to callers.
 */
package files.process

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.dialog2.BaseActivity
import app.analytics.AnalyticsTracker as EventTracker
import app.share.ShareAppInfo
import app.shareapps.ShareAppLoader
import files.media.MediaFileMimeTypes
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.splash.AllReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.DocumentViewerSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.FileReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.OpenFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.QuickReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.ReadFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.ViewFilesSplashActivity
import java.io.File

object ProcessFileUtil {

    /**
     * deleteFileCoroutine calls onStart on the main thread before touching any file and onComplete
     * after the loop; onComplete is skipped if an outer step throws.
     */
    interface ProcessCallback {
        fun onStart()
        fun onComplete()
    }

    /**
     * PDF probing and app loading run on the caller's dispatcher, which is IO when reached from
     * shareMultiFiles; only showing and dismissing the dialog and showing the sheet switch to
     * Main.
     */
    suspend fun resolveShareMime(activity: BaseActivity, fileList: List<MediaFileModel>, shareMsg: String, shareType: Int) {
        // Declared outside both Main blocks so that the dialog created in the first block can be
        // dismissed in the second.
        var loadingDialog: ProgressDialog? = null
        withContext(Dispatchers.Main) {
            loadingDialog = ProgressDialog(activity).apply {
                setCancelable(false)
                show()
            }
        }
        // Keys keep first-seen order; e.g. pdf, word, pdf gives {1: two PDFs, 2: one Word file}.
        val filesByType = LinkedHashMap<Int, MutableList<MediaFileModel>>()
        for (item in fileList) {
            filesByType.getOrPut(item.fileType) { ArrayList() }.add(item)
        }
        val titleAndMime: Pair<String, String> = when {
            filesByType.size > 1 -> Pair(activity.getString(R.string.share_files_title), "*/*")
            fileList.size > 1 -> Pair(activity.getString(R.string.share_files_title), "*/*")
            filesByType.containsKey(1) -> Pair(activity.getString(R.string.share_pdf_title), MediaFileMimeTypes.getMimeType(fileList.first()))
            filesByType.containsKey(2) -> Pair(activity.getString(R.string.share_word_title), MediaFileMimeTypes.getMimeType(fileList.first()))
            filesByType.containsKey(3) -> Pair(activity.getString(R.string.share_excel_title), MediaFileMimeTypes.getMimeType(fileList.first()))
            filesByType.containsKey(4) -> Pair(activity.getString(R.string.share_ppt_title), MediaFileMimeTypes.getMimeType(fileList.first()))
            else -> Pair(activity.getString(R.string.share_files_title), "*/*")
        }
        // Each type present logs its own event, so a mixed batch logs several.
        if (filesByType.containsKey(1)) {
            EventTracker.logEvent("corefeature_use", "feature_entry_click_share_pdf")
        }
        if (filesByType.containsKey(2)) {
            EventTracker.logEvent("corefeature_use", "feature_entry_click_share_word")
        }
        if (filesByType.containsKey(3)) {
            EventTracker.logEvent("corefeature_use", "feature_entry_click_share_excel")
        }
        if (filesByType.containsKey(4)) {
            EventTracker.logEvent("corefeature_use", "feature_entry_click_share_ppt")
        }
        var hasPdfWithoutPassword = false
        // Probing runs only when every file has type 1. Results are written back to each model's
        // passwordState, so a repeat call with the same models does not reopen them. The flag is
        // true if at least one PDF is known to open without a password.
        if (filesByType.size == 1 && filesByType.containsKey(1)) {
            // passwordState: 0 unchecked, 1 needs a password, -1 opens freely, -2 could not be opened
            for (item in fileList.filter { it.isPdf() }) {
                when (item.passwordState) {
                    0 -> try {
                        // Any exception from opening or counting pages marks the file -2 and
                        // leaves the flag unset.
                        val core = ZjPDFCore(activity, item.filePath)
                        core.countPages()
                        if (core.needsPassword()) {
                            item.passwordState = 1
                        } else {
                            item.passwordState = -1
                            hasPdfWithoutPassword = true
                        }
                    } catch (e: Exception) {
                        item.passwordState = -2
                    }
                    // Files that need a password or failed to open leave the flag as it is; any
                    // other stored state, such as -1 from an earlier call, sets it.
                    1, -2 -> Unit
                    else -> hasPdfWithoutPassword = true
                }
            }
        }
        val shareApps = ShareAppLoader.load(activity, titleAndMime.second)
        withContext(Dispatchers.Main) {
            loadingDialog?.dismiss()
            ShareIntentHelper.showShareSheet(
                activity,
                titleAndMime,
                shareApps,
                fileList,
                shareMsg,
                shareType,
                filesByType,
                hasPdfWithoutPassword,
            )
        }
    }

    /**
     * Passed as clsList to ShareIntentHelper.shareFiles on the non-subscription path.
     */
    fun getSplashActivities(context: Context): ArrayList<ComponentName> {
        return arrayListOf(
            ComponentName(context, FileReaderSplashActivity::class.java),
            ComponentName(context, AllReaderSplashActivity::class.java),
            ComponentName(context, ReadFilesSplashActivity::class.java),
            ComponentName(context, ViewFilesSplashActivity::class.java),
            ComponentName(context, DocumentViewerSplashActivity::class.java),
            ComponentName(context, QuickReaderSplashActivity::class.java),
            ComponentName(context, OpenFilesSplashActivity::class.java),
        )
    }

    /**
     * Models keep the input order.
     */
    fun shareFiles(activity: BaseActivity, files: ArrayList<File>) {
        val fileModels = ArrayList<MediaFileModel>(files.size)
        for (file in files) {
            fileModels.add(MediaFileModel.Factory.fromFile(file))
        }
        shareMultiFiles(activity, fileModels)
    }

    /**
     * Returns at once. If FileProvider cannot map a file's path, it throws, and that failure, like
     * any other, is only logged.
     */
    fun shareMultiFiles(baseActivity: BaseActivity, fileList: ArrayList<MediaFileModel>) {
        AnalyticsTracker.init(baseActivity)
        baseActivity.launch(Dispatchers.IO) {
            val shareType = 1
            try {
                val files = ArrayList<File>(fileList.size)
                val uris = ArrayList<Uri>(fileList.size)
                val shareMsg = baseActivity.getString(R.string.share_app_msg, "https://link.example/share")
                for (item in fileList) {
                    val f = item.getFile()
                    val uriForFile = FileProvider.getUriForFile(baseActivity, baseActivity.applicationInfo.packageName + ".provider", f)
                    files.add(f)
                    uris.add(uriForFile)
                }
                // Only batches of two or more are checked, so a single URI is never refused. Each
                // URI's UTF-8 length is summed; e.g. 1,000 URIs of 80 bytes give 80,000, above
                // 72880, so a toast replaces the share.
                if (uris.isNotEmpty() && uris.size > 1) {
                    val totalUriBytes = uris.sumOf { uri ->
                        uri.toString().encodeToByteArray().size.toLong()
                    }
                    // too much URI data for a single share intent
                    if (totalUriBytes > 72880) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(baseActivity, R.string.share_too_many_files, Toast.LENGTH_LONG).show()
                        }
                        return@launch
                    }
                }
                val mimeType = if (fileList.size == 1) {
                    MediaFileMimeTypes.getMimeType(fileList.first())
                } else "*/*"
                val clsList = getSplashActivities(baseActivity)
                // In regions with subscription support, the flow ends in resolveShareMime's custom
                // sheet. In all other regions, the files, URIs, message and MIME type go to
                // ShareIntentHelper.shareFiles.
                if (RemoteConfig.getInstance().isSupportSubscriptionRegion(baseActivity)) {
                    resolveShareMime(baseActivity, fileList, shareMsg, shareType)
                    return@launch
                }
                ShareIntentHelper.shareFiles(baseActivity, files, uris, shareMsg, null, mimeType, shareType, clsList)
            } catch (e: Throwable) {
                ErrorLogger.log("pfdfusfs", e)
            }
        }
    }

    /**
     * With shareApp null, the choice of target is left to ShareIntentHelper.shareToApp. Unlike
     * shareMultiFiles, this path applies no URI size check and no region branch.
     */
    fun shareFilesToApp(activity: BaseActivity, fileList: ArrayList<MediaFileModel>, shareApp: ShareAppInfo? = null) {
        AnalyticsTracker.init(activity)
        activity.launch(Dispatchers.IO) {
            try {
                val uris = ArrayList<Uri>(fileList.size)
                for (item in fileList) {
                    uris.add(FileProvider.getUriForFile(activity, activity.applicationInfo.packageName + ".provider", item.getFile()))
                }
                withContext(Dispatchers.Main) {
                    ShareIntentHelper.shareToApp(activity, uris, shareApp)
                }
            } catch (e: Throwable) {
                ErrorLogger.log("pfdfusfs", e)
            }
        }
    }

}
