package zalrorio.scan.pdf.scanner.free.main.tools.compress

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.action.CompressResultHelper
import app.action.PdfCompressModel
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.fragment.ClickHandler as OpenClickHandler
import app.tools.click.ViewActionHandler2
import app.ui.actions.ClickHandler
import app.ui.actions.ViewActionHandler
import files.media.MediaFileModel
import java.io.File
import zalrorio.scan.pdf.scanner.free.R

/**
 * The result of compressing one PDF: its size before and after, and buttons to open the
 * compressed file ([resultFile]), share it, or show its folder.
 */
class PDFCompressSingleResultActivity : BaseAppActivity() {

    /** The compressed PDF; null when the screen was started without one. */
    var resultFile: MediaFileModel? = null

    override fun getLayoutId(): Int = R.layout.activity_pdf_compress_single_result

    override fun initViews() {
        val path = intent.getStringExtra(EXTRA_COMPRESS_PATH).orEmpty()
        if (path.isNotEmpty()) resultFile = MediaFileModel.Factory.fromFile(File(path))
        // Kind 29 is ViewActionHandler's last branch, which closes this screen.
        ViewUtils.setOnClick(findViewById(R.id.compress_result_close)) { ViewActionHandler(this, 29).invoke(it) }
        ViewUtils.setOnClick(findViewById(R.id.compress_result_share)) { ClickHandler(this, 26).invoke(it) }
        ViewUtils.setOnClick(findViewById(R.id.compress_result_open)) { OpenClickHandler(this, 28).invoke(it) }
        ViewUtils.setOnClick(findViewById(R.id.compress_result_folder)) { ViewActionHandler2(this, 1).invoke(it) }
    }

    override fun initData() {
        val origin = intent.getLongExtra(EXTRA_ORIGIN_SIZE, 0L)
        val compressed = intent.getLongExtra(EXTRA_COMPRESS_SIZE, 0L)
        findViewById<AppCompatTextView>(R.id.compress_result_name).text = resultFile?.let { File(it.filePath).name }.orEmpty()
        findViewById<AppCompatTextView>(R.id.compress_result_size).text = getString(
            R.string.compress_result_size,
            CompressResultHelper.formatFileSize(origin),
            CompressResultHelper.formatFileSize(compressed)
        )
        // No saving at all (state 2) leaves out the "smaller by" line.
        val saved = origin - compressed
        findViewById<View>(R.id.compress_result_saved).visibility = if (saved > 0) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.compress_result_saved).text =
            getString(R.string.compress_result_saved, CompressResultHelper.formatFileSize(saved))
    }

    companion object {
        const val EXTRA_COMPRESS_PATH = "compress_path"
        const val EXTRA_ORIGIN_SIZE = "origin_size"
        const val EXTRA_COMPRESS_SIZE = "compress_size"

        /** Shows the result of [model]; the caller hears RESULT_OK once the file is opened. */
        fun start(activity: Activity, model: PdfCompressModel, requestCode: Int) {
            val intent = Intent(activity, PDFCompressSingleResultActivity::class.java)
                .putExtra(EXTRA_COMPRESS_PATH, model.compressPath)
                .putExtra(EXTRA_ORIGIN_SIZE, model.originFileSize)
                .putExtra(EXTRA_COMPRESS_SIZE, model.compressFileSize)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
