package zalrorio.scan.pdf.scanner.free.reader

import app.action.PdfCompressModel
import app.dialog2.BaseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil

/**
 * The reader's compress of its file once the quality sheet is confirmed: the file is checked
 * (password) and then CompressUtil's job runs with its own progress and result shown.
 */
class ReaderItemOpenJob(
    private val scope: BaseActivity,
    private val model: PdfCompressModel,
    private val activity: PDFReaderActivity
) {
    suspend operator fun invoke() {
        if (activity.isFinishing || !CompressUtil.prepareCompress(scope, model, true)) return
        CompressUtil.createCompressTask(true, scope, arrayListOf(model), true,
            object : CompressUtil.CompressListener {
                override fun onCompressProgress(progress: Float) {}

                override fun onCompressFinish(resultCode: Int) {}
            })?.startCompress()
    }
}
