package zalrorio.scan.pdf.scanner.free.main.tools.compress

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.action.ActionClickListenerP
import app.action.ClickHandler
import app.action.CompressPdfFragment
import app.action.CompressQualityTask
import app.compat.ViewUtils
import app.dialog2.BaseActivity
import app.dialog5.CompressDialog
import app.ui.dispatch.ActionInvoker
import app.ui.dispatch.UiActionDispatcher
import app.ui.dispatch.UiTaskDispatcher
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R

/**
 * The compress tool's file screen: hosts [CompressPdfFragment], enables the compress button while
 * PDFs are selected, asks for the quality in [CompressDialog] and then compresses the selection
 * through [CompressQualityTask]. A finished compressing screen closes it.
 */
class ToolsCompressPDFActivity : BaseActivity(), CompressDialog.CompressDialogListener {

    /** The file list page; its adapter holds the selection. */
    var appState: CompressPdfFragment? = null

    private val tvCompress by lazy { UiTaskDispatcher(this, 5).invoke() as AppCompatTextView }
    private val bottomBar by lazy { UiActionDispatcher(this, 10).invoke() as View }
    private val ivClose by lazy { ActionInvoker(this, 8).invoke() as View }

    override fun getLayoutId(): Int = R.layout.activity_tools_compress_pdf

    override fun initViews() {
        ViewUtils.setOnClick(ivClose) { ClickHandler(this, 0).invoke(it) }
        ViewUtils.setOnClick(tvCompress) { ActionClickListenerP(this, 0).invoke(it) }
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_container) as? CompressPdfFragment
            ?: CompressPdfFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.fl_container, it).commitNow()
            }
        fragment.compressActivity = this
        appState = fragment
    }

    override fun initData() {
        updateSelectionState()
    }

    /** The compress button works only while at least one PDF is selected. */
    fun updateSelectionState() {
        val count = appState?.compressAdapter?.selectedItems?.size ?: 0
        tvCompress.isEnabled = count > 0
        bottomBar.isSelected = count > 0
    }

    override fun onConfirm() {
        launch { CompressQualityTask(this@ToolsCompressPDFActivity).run() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 4081 is the compressing screen that checkPermission starts.
        if (requestCode == 4081 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
