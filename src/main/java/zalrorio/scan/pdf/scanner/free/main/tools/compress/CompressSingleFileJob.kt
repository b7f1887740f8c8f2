/*
 * Compresses one PDF, running the memory check and CompressPdfJob on the IO dispatcher and passing
 * progress straight through to the listener. A failed memory check reports -4 through
 * onCompressFinish and also returns it. Otherwise the listener's task is started on the main
 * thread before compression begins.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.compress

import app.action.memoryCheckCoroutine
import app.action.PdfCompressModel
import app.dialog2.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Compress single PDF
 */
suspend fun CompressSingleFileJob(
    activity: BaseActivity,
    item: PdfCompressModel,
    listener: CompressUtil.CompressTask.CompressFileListener,
    hasDialog: Boolean
): Int {
    val memoryOk = withContext(Dispatchers.IO) {
        memoryCheckCoroutine(activity, item)
    }
    if (!memoryOk) {
        listener.onMemoryCheckFailed()
        listener.onCompressFinish(-4)
        return -4
    }

    val task = listener.task
    task.mActivity.launch(Dispatchers.Main) {
        CompressStartCoroutine(task)
    }

    val result = withContext(Dispatchers.IO) {
        CompressPdfJob(activity, item, object : CompressUtil.ProgressListener {
            override fun onProgress(progress: Float) {
                listener.onCompressProgress(progress)
            }
        })
    }

    // Results 1 and 2 both count as success. The bar is shown full for 300 ms before the finish
    // callback.
    if (result == 1 || result == 2) {
        listener.onCompressProgress(100f)
        delay(300L)
    }

    listener.onCompressFinish(result)
    return result
}
