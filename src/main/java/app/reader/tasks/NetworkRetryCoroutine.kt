package app.reader.tasks

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity
import kotlin.coroutines.resume

/**
 * Asks whether to retry the converter's download after it failed: retry resumes [cont] with true,
 * cancel or closing the dialog with false.
 */
class NetworkRetryCoroutine(
    private val activity: ToolDrateTroPreviewActivity,
    private val cont: CancellableContinuation<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.isFinishing) {
            if (cont.isActive) cont.resume(false)
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(R.string.pdf_tool_preview_download_failed)
            .setPositiveButton(R.string.pdf_tool_preview_retry) { _, _ -> if (cont.isActive) cont.resume(true) }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (cont.isActive) cont.resume(false) }
            .show()
    }
}
