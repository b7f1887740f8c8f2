/*
 * Sends the picked PDF's path under "pdf_path" to the preview with request 1212, then reads the
 * Word file's path from the result's "path" extra. Only an OK result with a non-empty path opens
 * the result screen. The picker then finishes, so going back from the result skips it.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.dratetro

import android.content.Intent
import android.view.View
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.ui.dispatch.ActionInvoker
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity

/**
 * The tools' PDF to Word entry: the PDF picked here opens in the converter's preview
 * ([ToolDrateTroPreviewActivity]); the Word file it returns is shown on the result screen.
 */
class ToolsDrateTroSelectActivity : ToolsPDFSelectActivity() {
    private val closeView by lazy(ActionInvoker(this, 13))

    override fun getToolKey(): String = "dratetro"

    override fun setupViews() {
        super.setupViews()
        ViewUtils.setOnClick(closeView as View) { ViewClickHandler(this, 8).invoke(it) }
    }

    override fun launchWithPdf(item: MediaFileModel) {
        startActivityForResult(Intent(this, ToolDrateTroPreviewActivity::class.java).putExtra("pdf_path", item.filePath), 1212)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val wordPath = data?.getStringExtra("path")
        // A cancelled preview, or one that returns no path, leaves the picker open for another
        // choice.
        if (requestCode == 1212 && resultCode == RESULT_OK && !wordPath.isNullOrEmpty()) {
            DrateTroSingleResultActivity.start(this, wordPath)
            finish()
        }
    }
}
