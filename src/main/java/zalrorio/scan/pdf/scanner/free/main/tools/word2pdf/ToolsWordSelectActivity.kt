/*
 * Sets up the shared select layout for Word files. It sets the title from getTitleRes, hides the
 * action and share views, wires the close view, and adds the list fragment under the tag "word"
 * unless it is already added. The fragment's item listener sends a picked file to openWord, and
 * getContentFragment hands the same fragment to the base class. getTitleRes, setupClose and
 * openWord are open, so a subclass can change the title, the close action or where a file goes.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.word2pdf

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.tools.click.RecyclerHost
import app.ui.dispatch.ActionInvoker
import files.media.MediaFileModel
import preview.PreviewOptions
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfBaseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectAdapter
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity

/**
 * The tools' Word to PDF entry: lists the device's Word files ([ToolsWordSelectFragment]); the
 * picked one opens in the Word preview ([WPSPreviewActivity]), which converts it to a PDF.
 */
open class ToolsWordSelectActivity : ToolsPdfBaseActivity() {

    var fragment: ToolsWordSelectFragment? = null

    val closeView by lazy(ActionInvoker(this, 15))

    override fun getLayoutId(): Int = R.layout.activity_pdf_tools_select

    override fun getToolKey(): String = "word2pdf"

    open fun getTitleRes(): Int = R.string.tools_word2pdf_label

    open fun setupClose() {
        ViewUtils.setOnClick(closeView as View) { ViewClickHandler(this, 10).invoke(it) }
    }

    override fun setupViews() {
        super.setupViews()
        findViewById<AppCompatTextView>(R.id.tv_title).text = getString(getTitleRes())
        findViewById<View>(R.id.iv_action).visibility = View.GONE
        findViewById<View>(R.id.fl_share).visibility = View.GONE
        setupClose()
        // Looking the fragment up by tag first keeps a restored instance, so it is not added
        // twice, and its listener and host are set on the live copy.
        val page = supportFragmentManager.findFragmentByTag("word") as? ToolsWordSelectFragment
            ?: ToolsWordSelectFragment()
        fragment = page
        // A negative position, such as the no-position value of a row being removed, is ignored.
        page.itemActionListener = ToolsPDFSelectAdapter.OnItemActionListener { position, item ->
            if (position >= 0) openWord(item)
        }
        page.toolsActivity = this
        if (!page.isAdded) {
            // commitAllowingStateLoss lets the add run even after the state is saved, at the risk
            // of the add being lost on restore.
            supportFragmentManager.beginTransaction().add(R.id.fl_pager, page, "word").commitAllowingStateLoss()
        }
    }

    override fun getContentFragment(): RecyclerHost? = fragment

    /** Opens the Word file in the preview that converts it. */
    open fun openWord(item: MediaFileModel) {
        val intent = Intent(this, WPSPreviewActivity::class.java)
        // The preview gets only the file path, packed as a bundle under "options".
        intent.putExtra("options", PreviewOptions(item.filePath).toBundle())
        startActivity(intent)
    }
}
