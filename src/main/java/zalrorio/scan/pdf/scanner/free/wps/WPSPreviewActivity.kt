package zalrorio.scan.pdf.scanner.free.wps

import android.view.View
import app.compat.PermissionUtils
import app.compat.ViewUtils
import app.fragment.UiTask
import app.ui.click.ClickActionHandler2
import app.wps.preview.BaseWordPreviewActivity
import app.wps.preview.WpsExporter
import zalrorio.scan.pdf.scanner.free.R

/**
 * The Word preview of the Word-to-PDF tool: it shows the document and converts it to a PDF when
 * its convert button is tapped (ClickActionHandler2 kind 15, which first asks for file access;
 * once access is granted the conversion starts, UiTask kind 13). The loading view shows only if
 * loading still runs when the delayed check fires.
 */
open class WPSPreviewActivity : BaseWordPreviewActivity() {

    var isLoading = false
    var isLoadingShown = false
    var isConverting = false

    @JvmField
    val loadingView = lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.loading_view)
    }

    private val convertView by lazy { findViewById<View>(R.id.tv_wps_convert) }

    override fun initViews() {
        isLoading = true
        convertView.visibility = View.VISIBLE
        ViewUtils.setOnClick(convertView, ClickActionHandler2(this, 15))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1009 && PermissionUtils.isAllGranted(this, permissions, grantResults)) {
            convertView.post(UiTask(this, 13))
        }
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
