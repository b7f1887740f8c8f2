/*
 * One class answers many callback interfaces, and each handler casts the constructor's target and
 * extra to the type its callback needs, so a caller must pass matching objects or the cast throws
 * ClassCastException. A finished download stores the request and file on the download slave and
 * then runs its completion hook. An event fans out to two listeners. The critical section loads
 * pending uploads for one upload target. A failure logs and reports a null update result.
 */
package app.share

import android.net.Uri
import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import app.download.DownloadManager
import app.download.DownloadRequest
import app.download.FileDownloader
import app.events.DispatchEvent
import app.events.EventDispatcher
import app.sync.BatchUploader
import app.sync.UploadTarget
import app.update.AppUpdateChecker
import com.google.android.gms.tasks.OnFailureListener
import sync.SyncGuard
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import java.io.File

/**
 * Only onResult2 reads kind; the other handlers ignore it.
 */
class MultiCallbackListener(
    private val kind: Int,
    private val target: Any,
    private val extra: Any
) : BaseAppActivity.ActivityResultCallback,
    SyncGuard.CriticalSection<Any?>,
    OnFailureListener,
    EventDispatcher.Listener,
    FileDownloader.Callback,
    com.my.target.f1_2.a_2,
    com.my.target.j0_2.d_2 {

    override fun onFileReady(file: File) {
        val slave = target as DownloadManager.Slave
        slave.request = extra as DownloadRequest
        slave.file = file
        // The hook runs after request and file are set, so it can read them; a null hook is
        // skipped.
        slave.onComplete?.run()
    }

    override fun b() {
        val dialog = extra as com.my.target.P_2
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun onEvent(event: DispatchEvent) {
        (target as EventDispatcher.Listener).onEvent(event)
        (extra as EventDispatcher.Listener).onEvent(event)
    }

    // kind 0: on RESULT_OK close the helper's bottom sheet and run the callback; otherwise open the picked file
    override fun onResult2(result: ActivityResult) {
        when (kind) {
            0 -> {
                // -1 is Activity.RESULT_OK; any other result code does nothing in this branch.
                if (result.resultCode == -1) {
                    (target as SharePDFHelper).limitDialog?.dismiss()
                    val callback = extra as (() -> Unit)
                    callback.invoke()
                }
            }
            else -> {
                val uri = extra as Uri
                (target as ImportFilesActivity).openSelectedFile(uri)
            }
        }
    }

    override fun execute(): Any? {
        return (target as BatchUploader).store.loadPending(extra as UploadTarget)
    }

    override fun onFailure(e: Exception) {
        AppUpdateChecker.log("check update fail")
        (extra as AppUpdateChecker.UpdateCallback).onResult(null)
    }
}
