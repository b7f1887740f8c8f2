package zalrorio.scan.pdf.scanner.free.main.tools.compress

import android.app.Activity
import android.net.Uri
import androidx.appcompat.widget.AppCompatTextView
import app.action.PdfCompressModel
import app.base2.BaseAppActivity
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showToast

/**
 * Compresses the PDFs named in "request_extra_pdf_list" (their file Uris) through
 * [CompressUtil.createCompressTask], shows the progress in [progressText], then opens the single or
 * multiple result screen and answers RESULT_OK.
 */
class PDFCompressingActivity : BaseAppActivity(), CompressUtil.CompressListener {

    var progressText: AppCompatTextView? = null
    private val models = ArrayList<PdfCompressModel>()

    override fun getLayoutId(): Int = R.layout.activity_pdf_compressing

    override fun initViews() {
        progressText = findViewById(R.id.compressing_progress)
        intent.getStringArrayListExtra("request_extra_pdf_list").orEmpty()
            .mapNotNullTo(models) { Uri.parse(it).path?.let { path -> PdfCompressModel(path) } }
    }

    override fun initData() {
        if (models.isEmpty()) {
            finish()
            return
        }
        launch {
            // Each file is checked (password, size) before the task starts; a refused one ends here.
            for (model in models) {
                if (!CompressUtil.prepareCompress(this@PDFCompressingActivity, model, false)) {
                    finish()
                    return@launch
                }
            }
            CompressUtil.createCompressTask(false, this@PDFCompressingActivity, models, true, this@PDFCompressingActivity)
        }
    }

    override fun onCompressProgress(progress: Float) {
        progressText?.text = "${progress.toInt()}%"
    }

    override fun onCompressFinish(resultCode: Int) {
        // States 1 and 2 are finished files (2: no size saved); anything else failed.
        val done = models.filter { it.compressState == 1 || it.compressState == 2 }
        when {
            done.isEmpty() -> showToast(this, getString(R.string.tools_generic_error))
            models.size == 1 -> PDFCompressSingleResultActivity.start(this, done[0], 4082)
            else -> PDFCompressMultipleResultActivity.start(this, done)
        }
        setResult(if (done.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK)
        finish()
    }
}
