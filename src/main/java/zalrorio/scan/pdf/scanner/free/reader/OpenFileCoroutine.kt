/*
 * Opens a file in the preview activity by suspending until a thumbnail-cache task reports an open
 * result, then acting on that result. While the task runs, ShowProgressDialogTask is posted to the
 * main looper with a 200 ms delay. It shares three Ref holders with OpenFileCallback, so both see
 * the same finished flag, shown flag and dialog. On Success, ViewSetup builds the reader and the
 * activity keeps the password and core. On Closed, the activity finishes. Any other result, null
 * included, logs an error and shows a dialog whose action finishes the activity through
 * FinishListener.
 */
package zalrorio.scan.pdf.scanner.free.reader

import app.analytics.AnalyticsTracker
import android.os.Handler
import android.os.Looper
import android.view.View
import app.ai.AppConfig
import app.dialog7.OperationDialog
import files.scan.FileOperations
import files.scan.FileSelectionManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import files.media.MediaFileModel
import app.dialog.ProgressCounterDialog
import app.reader.tasks.ShowProgressDialogTask
import app.pdf.thumbnail.PdfThumbnailCache
import java.io.File

/**
 * Opens the file in the preview. Only ThirdDrateTroPreviewActivity imports the file and flags the
 * file and recent lists to refresh first. The coroutine then waits for the load result.
 */
suspend fun openFileCoroutine(activity: ToolDrateTroPreviewActivity, file: MediaFileModel) {
    if (activity is ThirdDrateTroPreviewActivity) {
        FileSelectionManager.getInstance().reset()
        FileOperations.importFile(activity, file)
        AppConfig.getInstance().refreshFileList = true
        AppConfig.getInstance().refreshRecentList = true
    }
    // The coroutine resumes only when OpenFileCallback, which receives the continuation, resumes
    // it; the function cannot go past this point until then.
    val result = suspendCancellableCoroutine<ToolDrateTroPreviewActivity.OpenResult?> { continuation ->
        val loadingDialog = Ref.ObjectRef<ProgressCounterDialog?>()
        val loadFinished = Ref.BooleanRef()
        val progressShown = Ref.BooleanRef()
        val handler = Handler(Looper.getMainLooper())

        // The task is queued on the main looper and runs 200 ms after posting.
        handler.postDelayed(ShowProgressDialogTask(loadFinished, progressShown, loadingDialog, activity), 200L)

        val thumbnailCache = PdfThumbnailCache.PROVIDER.getInstance(activity)
        thumbnailCache.submitTask(
            activity,
            MediaFileModel.Factory.fromFile(File(file.filePath)),
            -2,
            OpenFileCallback(
                loadFinished,
                handler,
                progressShown,
                loadingDialog,
                file,
                activity,
                continuation,
                activity
            ),
            false
        )
    }

    // A null result matches neither named case and falls into the else branch with the error
    // dialog.
    when (result) {
        is ToolDrateTroPreviewActivity.OpenResult.Success -> {
            AnalyticsTracker.logEvent("wps_preview", "wps_preview_show_pdf_tools")
            if (activity !is ThirdDrateTroPreviewActivity) {
                AnalyticsTracker.logEvent("tools_pass", "tools_pass_show_dratetro")
            }

            activity.contentView.value.visibility = View.VISIBLE

            // Set up the PDF view on the main thread
            withContext(Dispatchers.Main) {
                // ViewSetup creates and adds views, so it runs on the main dispatcher.
                ViewSetup(
                    activity,
                    result.pdfCore,
                ).run()
            }
            // Store references
            activity.password = result.password
            activity.pdfCore = result.pdfCore
        }

        is ToolDrateTroPreviewActivity.OpenResult.Closed -> {
            activity.finish()
        }

        else -> {
            AnalyticsTracker.logEvent("wps_preview", "wps_preview_error_pdf_tools_b")
            OperationDialog.Launcher.show(
                activity,
                FinishListener(
                    activity
                )
            ).show()
        }
    }
}
