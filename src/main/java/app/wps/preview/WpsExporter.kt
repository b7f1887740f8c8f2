package app.wps.preview

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.spw.system.ReaderActivity
import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.PdfDocument
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity
import java.io.File

/**
 * Converts the document open in a reader to a PDF: [processPage] draws its pages into a
 * PdfDocument at [outputPath] in the cache, the file is copied to shared Documents storage and
 * [listener] is told the outcome on the main thread (onEditStarted is the failure).
 */
class WpsExporter(
    val context: Context,
    val reader: ReaderActivity,
    val outputPath: String,
    var listener: PageEventListener?
) {
    var isConverting = false
    var isConvertSuccess = false
    /** Set when the screen went away: the file is still finished, but nobody is told. */
    var isStopped = false
    /** Set when the user cancelled: the document is dropped unsaved. */
    var isCancelled = false
    var pdfDocument: PdfDocument? = null
    var pageCount = 0
    var convertedPageCount = 0
    var savedPath: String? = null
    val mainHandler = Handler(Looper.getMainLooper())

    /** Copies the converted file into shared Documents storage; its path there, or null. */
    suspend fun savePDFToLocal(file: File): String? {
        if (!file.exists() || file.length() <= 0L) {
            return null
        }
        val saved = LocalPdfExporter.savePdfsToDocuments(context, arrayListOf(file), "Word").firstOrNull()
            ?: return null
        return if (Build.VERSION.SDK_INT >= 29) LocalPdfExporter.getDataPath(context, Uri.parse(saved)) else saved
    }

    /** Reports the outcome on the main thread: the saved path, or a failure. */
    fun onConvertFinished(success: Boolean) {
        val path = savedPath
        mainHandler.post {
            if (success && !path.isNullOrEmpty()) {
                listener?.onWordExportSuccess(path)
            } else {
                listener?.onEditStarted()
            }
        }
    }

    /** Frees the PDF document and its core. */
    fun cleanup() {
        val document = pdfDocument ?: return
        document.release()
        document.core?.onDestroy()
        document.core = null
        pdfDocument = null
    }

    companion object {
        /**
         * Converts the Word document open in [activity] ([model] is its file) to a PDF named after
         * it; the screen is told when it is done.
         */
        @JvmStatic
        fun start(activity: WPSPreviewActivity, model: MediaFileModel) {
            val reader = activity.pageController?.reader
            val done = object : PageEventListener {
                override fun onEditStarted() {
                    finish(activity)
                    showMessage(activity, activity.getString(R.string.convert_from_to_failed_fmt))
                }

                override fun onPageChanged(page: Int, count: Int) {
                    activity.updatePage(page, count)
                }

                override fun onWordExportSuccess(outPath: String) {
                    finish(activity)
                    showMessage(activity, outPath)
                }
            }
            if (reader == null) {
                done.onEditStarted()
                return
            }
            val name = File(model.filePath).nameWithoutExtension.ifEmpty { "document" }
            val output = File(activity.cacheDir, "$name.pdf").absolutePath
            val exporter = WpsExporter(activity, reader, output, done)
            CoroutineScope(Dispatchers.Main).launch { exporter.processPage() }
        }

        private fun finish(activity: WPSPreviewActivity) {
            activity.isConverting = false
            activity.setToolbarVisibility(View.GONE)
        }
    }
}
