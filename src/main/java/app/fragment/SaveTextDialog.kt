package app.fragment

import android.app.Activity
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import app.base2.BaseAppDialog
import app.share.SharePDFHelper
import app.share.ShareTextFileAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.click.ClickActionHandler
import app.ui.click.ClickActionListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity

/**
 * Offers the recognized text of one page: "copy" puts [helper]'s pending text on the clipboard
 * (ClickActionListener 5), then tells [editor] it was saved; "share" sends it as a .txt file
 * (ShareTextFileAction); the close button only dismisses
 * (ClickActionHandler 3). [ocrText] is where the text came from ("camera", "result"...), which the
 * copy event is named after.
 */
class SaveTextDialog(
    activity: Activity,
    private val createTime: Long,
    private val name: String,
    @JvmField val helper: SharePDFHelper,
    @JvmField val editor: OCRActivity,
    @JvmField val ocrText: String
) : BaseAppDialog(activity) {

    override fun initViews() {}

    override fun getLayoutId(): Int = R.layout.dialog_save_text

    override fun bindListeners() {
        findViewById<TextView>(R.id.save_text_name)?.text = name
        findViewById<TextView>(R.id.save_text_time)?.text =
            DateFormat.format("yyyy-MM-dd HH:mm", createTime)
        findViewById<TextView>(R.id.save_text_body)?.text = helper.pendingText
        findViewById<View>(R.id.save_text_copy)?.setOnClickListener { ClickActionListener(this, 5).invoke(it) }
        findViewById<View>(R.id.save_text_close)?.setOnClickListener { ClickActionHandler(this, 3).invoke(it) }
        // Shares the text as a .txt file (ShareTextFileAction reads the helper's pending title and text).
        findViewById<View>(R.id.save_text_share)?.setOnClickListener {
            helper.activity.launch(Dispatchers.Main) { ShareTextFileAction(helper, null).run() }
            dismiss()
        }
    }
}
