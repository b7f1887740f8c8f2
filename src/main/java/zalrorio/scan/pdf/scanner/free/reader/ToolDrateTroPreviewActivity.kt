/*
 * Reads the PDF path from the intent and closes at once when it is missing or empty; otherwise it
 * opens the file on the main dispatcher through openFileCoroutine. Convert runs on the IO
 * dispatcher. It first tries to download the converter feature, with the shared progress and
 * animator refs, and stops with the button enabled again if the feature is still not loaded.
 * Otherwise it puts the stored password on the file and converts, and each callback hops back to
 * the main dispatcher to update the progress, return the result or restore the button. onDestroy
 * cancels the animator and releases the PDF core.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppActivity
import app.dratetro.DynamicLoadRegistry
import app.reader.tasks.TryDownloadDynamicFeature
import android.animation.ValueAnimator
import android.content.Intent
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.R
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Preview of the PDF a tool converts to Word (the file under "pdf_path"): opens it (asking for
 * the password when it has one) and shows its pages; convert fetches the converter feature with a
 * progress bar, converts, and returns the Word file under "path" with RESULT_OK.
 */
open class ToolDrateTroPreviewActivity : BaseAppActivity() {

    /** How opening the file ended. */
    sealed class OpenResult {
        /**
         * Carries the opened core together with the password it was opened with.
         */
        class Success(val pdfCore: ZjPDFCore, val password: String) : OpenResult()
        object Closed : OpenResult()
        object Failed : OpenResult()
    }

    var fileModel: MediaFileModel? = null
    var pdfCore: ZjPDFCore? = null
    /**
     * Empty for a file without a password. convert copies it onto the file model before
     * converting.
     */
    var password = ""
    val contentView: Lazy<View> = lazy { findViewById<View>(R.id.tool_preview_content) }
    val titleView: Lazy<AppCompatTextView> = lazy { findViewById<AppCompatTextView>(R.id.tool_preview_title) }
    val pdfContainer: Lazy<View> = lazy { findViewById<ViewGroup>(R.id.tool_preview_container) }
    val scrollHandle: Lazy<View?> = lazy { findViewById<View?>(R.id.pdf_scroll_handle) }
    var currentPageView: TextView? = null
    var totalPagesView: TextView? = null
    /**
     * The download task writes the progress and the running animator into these refs, and
     * onDestroy cancels whatever animator is held.
     */
    private val progress = Ref.IntRef()
    private val progressAnimator = Ref.ObjectRef<ValueAnimator?>()

    override fun getLayoutId() = R.layout.activity_tool_preview

    fun convertButton(): View = findViewById(R.id.tool_preview_convert)

    fun downloadProgressView(): View = findViewById(R.id.tool_preview_download)

    fun updateDownloadProgress(value: Int) {
        // Shows a whole percent: for example, 42 becomes "42%".
        findViewById<TextView?>(R.id.tool_preview_download_text)?.text = "$value%"
    }

    fun closePreview() = finish()

    override fun initViews() {
        currentPageView = findViewById(R.id.tool_preview_page)
        totalPagesView = findViewById(R.id.tool_preview_pages)
        // Starts disabled. convert also disables it while running and enables it again on failure.
        convertButton().isEnabled = false
        findViewById<View?>(R.id.iv_close)?.setOnClickListener { closePreview() }
        convertButton().setOnClickListener { convert() }
    }

    override fun initData() {
        val path = intent.getStringExtra("pdf_path")
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        val file = MediaFileModel.Factory.fromFile(File(path))
        fileModel = file
        launch(Dispatchers.Main) { openFileCoroutine(this@ToolDrateTroPreviewActivity, file) }
    }

    private fun convert() {
        val file = fileModel ?: return
        // Disabling first keeps a second tap from starting a parallel download and conversion.
        convertButton().isEnabled = false
        downloadProgressView().visibility = View.VISIBLE
        launch(Dispatchers.IO) {
            TryDownloadDynamicFeature(this@ToolDrateTroPreviewActivity, progress, progressAnimator).run()
            // The download gives no result, so the registry is asked whether the feature is now
            // loaded.
            if (!DynamicLoadRegistry.isLoaded(this@ToolDrateTroPreviewActivity)) {
                launch(Dispatchers.Main) { convertButton().isEnabled = true }
                return@launch
            }
            // The converter gets the password the file was opened with.
            file.pwd = password
            // This runs on the IO dispatcher, so each callback posts its view work to the main
            // dispatcher.
            DynamicLoadRegistry.convertToWord(file, this@ToolDrateTroPreviewActivity, 2, object : DynamicLoadRegistry.Listener {
                override fun onConvertSuccess(taskType: Int, filePath: String) {
                    launch(Dispatchers.Main) {
                        // The caller receives the Word file's path under "path".
                        setResult(RESULT_OK, Intent().putExtra("path", filePath))
                        finish()
                    }
                }

                override fun onProgress(taskType: Int, percent: Long) {
                    // The Long percent is cut to an Int for the label.
                    launch(Dispatchers.Main) { updateDownloadProgress(percent.toInt()) }
                }

                override fun onError(taskType: Int) {
                    launch(Dispatchers.Main) {
                        // Hiding the progress and enabling the button lets the user try again.
                        downloadProgressView().visibility = View.GONE
                        convertButton().isEnabled = true
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        // Cancelled first, so the animator stops feeding progress before the core and the views
        // are torn down.
        progressAnimator.element?.cancel()
        pdfCore?.onDestroy()
        super.onDestroy()
    }
}
