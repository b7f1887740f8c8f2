package zalrorio.scan.pdf.scanner.free.main.tools.edit

import android.view.View
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.ui.dispatch.ActionInvoker
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

/**
 * The tools' Edit Word entry: the Word file picked here opens in the Word screen
 * ([WPSPreviewDrateTroActivity]), where it is edited and saved.
 */
class ToolsWordEditSelectActivity : ToolsWordSelectActivity() {

    private val editCloseView by lazy(ActionInvoker(this, 10))

    override fun getToolKey(): String = "editword"

    override fun getTitleRes(): Int = R.string.edit_word

    override fun setupClose() {
        ViewUtils.setOnClick(editCloseView as View) { ViewClickHandler(this, 0).invoke(it) }
    }

    override fun openWord(item: MediaFileModel) {
        WPSPreviewDrateTroActivity.start(this, item.filePath)
    }
}
