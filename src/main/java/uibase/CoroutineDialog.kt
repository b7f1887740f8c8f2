package uibase

import app.action.PdfCompressModel
import app.dialog2.BaseActivity
import compresstask.CompressTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil

/**
 * The scope a compress started from a sheet runs in, ended when the job finishes. The job shows
 * its own progress (CompressUtil's task with its status shown) and opens the result.
 */
class CoroutineDialog : CoroutineScope by MainScope() {

    /** Compresses [task] at the quality the sheet saved; nothing runs when the file can't be read. */
    suspend fun startCompress(task: CompressTask, activity: BaseActivity) {
        val model = PdfCompressModel(
            originPath = task.filePath,
            pwd = task.password,
            pageCount = task.pageCount,
            dataStatus = if (task.password.isNotEmpty()) 1 else 0
        )
        if (CompressUtil.prepareCompress(activity, model, true)) {
            CompressUtil.createCompressTask(true, activity, arrayListOf(model), true,
                object : CompressUtil.CompressListener {
                    // The task's own dialog shows the progress and the result.
                    override fun onCompressProgress(progress: Float) {}

                    override fun onCompressFinish(resultCode: Int) {}
                })?.startCompress()
        }
        cancel()
    }
}
