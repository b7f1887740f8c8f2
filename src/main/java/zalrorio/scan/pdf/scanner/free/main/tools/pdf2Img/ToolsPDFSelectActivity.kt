/*
 * Lets the user pick a PDF for the PDF-to-image tool. It hosts a ToolsPDFSelectFragment and
 * forwards row taps to onClickFileItem, which sends a file through the password flow unless
 * getFileStatus reports 1. When the isFromTools extra is set, a chosen file opens the converter
 * with request code 1210; otherwise the file is returned to the caller as the result. When the
 * converter later returns RESULT_OK, this screen reports RESULT_OK too and closes.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import delegates.lazyNone
import app.tools.click.RecyclerHost
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfBaseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper
import views.click

open class ToolsPDFSelectActivity : ToolsPdfBaseActivity() {

    private val actionView by lazyNone {
        findViewById<View>(R.id.fl_share)
    }

    /**
     * Read from the isFromTools extra at start and again in onNewIntent. It decides which branch
     * launchWithPdf takes.
     */
    private var fromTools = false
    private val toolsHelper = ToolsPdfFilesHelper(this)

    var fragment: ToolsPDFSelectFragment? = null

    /**
     * Saved under "rs_tsk_id" and read back on restore. It stays 0 when the restored state lacks
     * that key.
     */
    private var taskId: Long = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_pdf_tools_select
    }

    override fun readIntentFlags() {
        fromTools = intent.getBooleanExtra("isFromTools", false)
    }

    override fun getToolKey(): String {
        return "pdf2img"
    }

    override fun setupViews() {
        super.setupViews()
        updateSort(-1, true)
        findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.pdfselect)
        findViewById<View>(R.id.iv_action).visibility = View.GONE
        actionView.click {
            onSelectConfirm()
        }

        val pdfFragment: ToolsPDFSelectFragment
        // After recreation the fragment manager may already hold the fragment under tag "jpg".
        // Reusing it avoids stacking a second copy in fl_pager.
        if (supportFragmentManager.findFragmentByTag("jpg") != null) {
            pdfFragment =
                supportFragmentManager.findFragmentByTag("jpg") as ToolsPDFSelectFragment
        } else {
            pdfFragment = ToolsPDFSelectFragment()
        }
        fragment = pdfFragment
        // Only taps with a position of 0 or more reach onClickFileItem; negative positions are
        // ignored.
        pdfFragment.itemActionListener = ToolsPDFSelectAdapter.OnItemActionListener { position, item ->
            when {
                position >= 0 -> {
                    onClickFileItem(item)
                }

                else -> {
                }
            }
        }
        pdfFragment.toolsActivity = this
        pdfFragment.bindFilesHelper(toolsHelper)
        val transaction = supportFragmentManager.beginTransaction()
        // An already added fragment is attached rather than added again. commitAllowingStateLoss
        // lets the transaction commit after state has been saved instead of throwing.
        if (pdfFragment.isAdded) {
            transaction.attach(pdfFragment)
        } else {
            transaction.add(R.id.fl_pager, pdfFragment, "jpg")
        }
        transaction.commitAllowingStateLoss()
    }

    private fun onClickFileItem(item: MediaFileModel) {
        // Status 1 skips the password flow and goes straight to launchWithPdf; every other status
        // goes through handleFileClick.
        if (getFileStatus(item) == 1) {
            launchWithPdf(item)
            return
        }
        handleFileClick(item, getPasswordFlowLauncher(), false)
    }

    private fun onSelectConfirm() {

        val list: ArrayList<MediaFileModel> =  fragment?.getSelectedFiles()?: arrayListOf()
        // With nothing checked, a failure dialog is shown and nothing opens. Otherwise only the
        // first file in the list is used.
        if (list.isEmpty()) {
            DialogExtensionsKt.showFailure(
                this,
                getString(R.string.no_file_selected_tips_str),
                getString(R.string.ok)
            ) { }
            return
        }
        if (list.size >= 1) {
            val item = list[0]
            val lockStatus = getFileStatus(item)
            if (lockStatus == 1) {
                launchWithPdf(item)
                return
            }else{
                handleFileClick(item, getPasswordFlowLauncher(), false)
            }
        }
    }
    /**
     * From tools, the converter opens with request code 1210, which onActivityResult matches.
     * Otherwise the file's path is returned to the caller under WORK_PDF and this screen closes.
     */
    open fun launchWithPdf(item: MediaFileModel) {
        if (fromTools) {
            PDF2ImgLoadActivity.launch(
                this,
                item.filePath,
                1210
            )
        } else {
            val intent = Intent()
            intent.putExtra(IntentKeys.WORK_PDF, item.filePath)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onFileUnlocked(item: MediaFileModel) = launchWithPdf(item)

    override fun getContentFragment(): RecyclerHost? {
        return fragment
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and any converter result other than RESULT_OK, leave this screen
        // open.
        if (requestCode == 1210) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        fromTools = intent?.getBooleanExtra("isFromTools", false) ?: false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("rs_tsk_id")) {
            taskId = savedInstanceState.getLong("rs_tsk_id", -1)

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("rs_tsk_id", taskId)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val ZERO_FLAG = 0
    }
}
