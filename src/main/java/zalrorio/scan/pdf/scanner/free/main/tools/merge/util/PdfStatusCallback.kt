/*
 * Takes the thumbnail cache's status for one file, stores it on the entry and resumes the
 * suspended check in checkAllPdfsValid with true to go on or false to stop.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import app.dialog2.BaseActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache

/**
 * 缩略图状态回调：根据状态继续或终止。
 */
internal class PdfStatusCallback(
    private val entry: MediaFileModel,
    private val continuation: CancellableContinuation<Boolean>,
    private val context: BaseActivity,
    private val onComplete: (() -> Unit)?
) : PdfThumbnailCache.ThumbnailCallback {
    override fun onResult(pdfData: PdfData) {
        // Set before the branch so checkAllPdfsValid's later filter for status 1 sees the new
        // value.
        entry.pwdStatus = pdfData.status
        when (pdfData.status) {
            -2 -> {
                // onComplete is queued on the main thread while the continuation resumes with
                // false right away.
                context.launch(Dispatchers.Main) {
                    onComplete?.invoke()
                }
                continuation.resumeSafely(false)
            }
            -1 -> {
                // Only status -1 records a page count.
                entry.pages = pdfData.pageSize
                continuation.resumeSafely(true)
            }
            1 -> continuation.resumeSafely(true)
            else -> continuation.resumeSafely(false)
        }
    }
}
