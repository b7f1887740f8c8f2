package zalrorio.scan.pdf.scanner.free.wps

import android.view.View
import app.wps.preview.BaseWordPreviewActivity
import app.wps.preview.WpsExporter
import zalrorio.scan.pdf.scanner.free.R

/**
 * The Word preview of the Word-to-PDF tool: it shows the document and converts it to a PDF when
 * asked. The loading view shows only if loading still runs when the delayed check fires.
 */
open class WPSPreviewActivity : BaseWordPreviewActivity() {

    var isLoading = false
    var isLoadingShown = false
    var isConverting = false

    @JvmField
    val loadingView = lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.loading_view)
    }

    override fun initViews() {
        isLoading = true
    }

    override fun onDocumentLoaded() {
        isLoading = false
        if (isLoadingShown) {
            loadingView.value.visibility = View.GONE
            isLoadingShown = false
        }
    }

    /** Shows page showPage of totalPage; -1 keeps the shown page and only updates the count. */
    fun updatePage(showPage: Int, totalPage: Int) {
        onPageScrolled(showPage, totalPage)
    }

    /** The convert button: a conversion already running is not started twice. */
    fun startConvert() {
        if (isConverting || isLoading) {
            return
        }
        startWordToPdf()
    }

    /** Converts the open document to a PDF (WpsExporter). */
    fun startWordToPdf() {
        val model = fileModel ?: return
        isConverting = true
        setToolbarVisibility(View.VISIBLE)
        WpsExporter.start(this, model)
    }
}
