/*
 * Compresses a list of PDFs one after another, running the memory check and CompressPdfJob for
 * each on the IO dispatcher. A ProgressForwarder per file scales that file's 0–100 progress into
 * its share of the overall bar. A failed memory check ends the loop and returns without calling
 * onCompressFinish. Otherwise the listener gets a final state of 1 if any file returned 1 or 2,
 * else -1.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.compress

import app.action.memoryCheckCoroutine
import app.action.PdfCompressModel
import app.dialog2.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private class ProgressForwarder(
    private val fileCount: Int,
    private val base: Float,
    private val listener: CompressUtil.CompressTask.CompressFileListener,
) : CompressUtil.ProgressListener {
    override fun onProgress(progress: Float) {
        // Example: with 4 files, the second file has a base of 0.25, so its progress of 50 reports
        // (0.25 + 0.5 / 4) * 100 = 37.5.
        val overall = (base + progress / 100f / fileCount) * 100
        listener.onCompressProgress(overall)
    }
}

suspend fun CompressFilesJob(
    list: ArrayList<PdfCompressModel>,
    activity: BaseActivity,
    listener: CompressUtil.CompressTask.CompressFileListener
) {
    val fileCount = list.size
    var completedCount = 0
    var compressState = -1

    for (item in list) {
        completedCount++

        val memoryOk = withContext(Dispatchers.IO) {
            memoryCheckCoroutine(activity, item)
        }
        if (!memoryOk) {
            listener.onMemoryCheckFailed()
            return
        }

        val baseProgress = (completedCount - 1) * 1f / fileCount
        val wrappedListener = ProgressForwarder(fileCount, baseProgress, listener)

        val result = withContext(Dispatchers.IO) {
            CompressPdfJob(activity, item, wrappedListener)
        }

        if (result == 1 || result == 2) {
            compressState = 1
        }
    }

    if (compressState == 1) {
        listener.onCompressProgress(100f)
        delay(310L)
    }
    listener.onCompressFinish(compressState)
}
