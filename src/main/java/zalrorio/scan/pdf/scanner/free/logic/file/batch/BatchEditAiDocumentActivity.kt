package zalrorio.scan.pdf.scanner.free.logic.file.batch

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.View
import app.fragment.ClickHandler
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ai.folder.AiDocument
import ai.folder.AiFile
import app.base2.BaseAppActivity
import app.batch.adapter.BatchEditAiDocumentAdapter
import app.batch.adapter.NetworkSettingsResultListener
import app.batch.adapter.ProcessBatchEditLogicContinuation
import app.dialog.ProgressCounterDialog
import app.filedata.FileDataRepo
import app.filter.FilterType
import app.sheet.ErrorRetryDialog
import app.ui.dispatch.UiActionDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.filter.ModifyFilterValueView

/**
 * Applies one filter and one set of adjustments to every page of a document at once. The pages
 * show in a grid ([BatchEditAiDocumentAdapter]) with the filter applied; Done runs the filter over
 * each page ([ProcessBatchEditLogicContinuation]) and saves the document. Pages that need the AI
 * server and fail stay in [doneFileList], so a retry resumes with them.
 */
class BatchEditAiDocumentActivity : BaseAppActivity() {

    /** The document edited; null until loaded, or when the id names no document. */
    var aiDocument: AiDocument? = null

    val fileAdapter: BatchEditAiDocumentAdapter by lazy { BatchEditAiDocumentAdapter(this, this) }

    var recyclerView: RecyclerView? = null

    /** The filter previews of the current page; null while the screen shows none. */
    var batchPreview: BatchEditFilterListAdapter? = null

    /** The pages still to process in this run; null before the first run. */
    var doneFileList: ArrayList<AiFile>? = null

    /** True when a change has not been saved yet. */
    var hasPendingChanges = false

    /** When true, a page whose AI filter fails is retried only after the network is checked. */
    var checkNetwork = true

    /** When true, a page whose AI filter fails falls back to the automatic filter instead of stopping the run. */
    var useAutoOnFailure = false

    var progressDialog: ProgressCounterDialog? = null
    var netErrorDialog: Dialog? = null

    var btnCancelView: View? = null
    var btnCancel2View: View? = null
    var optionMenuView: View? = null

    /** The adjust panel: its sliders change the adjustments of every page. */
    var filterView: ModifyFilterValueView? = null

    /** The title text and the close icon, tinted with [themeColor] while adjusting. */
    val titleView: Lazy<Any?> = lazy(UiActionDispatcher(this, 9))
    val iconView: Lazy<Any?> = lazy { findViewById<View>(R.id.iv_batch_close) }

    /** Runs the batch again after a failure. */
    fun interface RetryAction {
        fun retry()
    }

    /** Retries the failed pages when the user asks the error sheet to. */
    class RetryCallback(private val activity: BatchEditAiDocumentActivity) : ErrorRetryDialog.ErrorRetryListener {
        override fun onRetry() = activity.processingBatchEditLogic(false)
    }

    override fun getLayoutId(): Int = R.layout.activity_batch_edit

    override fun initViews() {
        recyclerView = findViewById<RecyclerView>(R.id.rv_batch_pages).apply {
            layoutManager = GridLayoutManager(this@BatchEditAiDocumentActivity, 2)
            adapter = fileAdapter
        }
        btnCancelView = findViewById(R.id.iv_batch_close)
        btnCancel2View = findViewById(R.id.tv_batch_cancel)
        optionMenuView = findViewById(R.id.tv_batch_done)
        filterView = findViewById(R.id.filter_adjust_values)
        btnCancelView?.setOnClickListener { onCloseClicked() }
        btnCancel2View?.setOnClickListener { onCloseClicked() }
        optionMenuView?.setOnClickListener { processingBatchEditLogic(false) }
        findViewById<View>(R.id.iv_batch_crop).setOnClickListener { ClickHandler(this, 19).invoke(it) }
    }

    override fun initData() {
        val doc = FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra(EXTRA_DOCUMENT_ID, -1L))
        aiDocument = doc
        if (doc == null) {
            finish()
            return
        }
        (titleView.value as TextView).text = doc.displayName
        fileAdapter.items = doc.getFileListForContext(this)
        fileAdapter.notifyDataSetChanged()
    }

    /** The accent colour of the screen. */
    fun themeColor(): Int = getColor(R.color.batch_edit_theme)

    /** Leaves the adjust mode when it is on, else closes the screen. */
    fun onCloseClicked() {
        if (btnCancel2View?.visibility == View.VISIBLE) {
            btnCancel2View?.visibility = View.GONE
            btnCancelView?.visibility = View.VISIBLE
            optionMenuView?.visibility = View.VISIBLE
            (titleView.value as TextView).setTextColor(Color.BLACK)
            return
        }
        finish()
    }

    /** Processes the pending pages with the chosen filter, then saves the document and closes. */
    fun processingBatchEditLogic(useAuto: Boolean) {
        val doc = aiDocument ?: return
        launch(Dispatchers.Main) {
            try {
                ProcessBatchEditLogicContinuation(applicationContext, this@BatchEditAiDocumentActivity, useAuto, doc).processBatchEditLogic()
                progressDialog?.completeProgress()
                hasPendingChanges = false
                setResult(RESULT_OK)
                finish()
            } catch (e: Exception) {
                // A network failure has already shown its dialog; the pending pages stay for a retry.
                progressDialog?.dismiss()
            }
        }
    }

    /** Saves the pages as they are now, on the IO dispatcher. */
    suspend fun saveBatchEdits() {
        val doc = aiDocument ?: return
        withContext(Dispatchers.IO) {
            FileDataRepo.getInstance(this@BatchEditAiDocumentActivity).updateAiDocument(doc)
        }
    }

    fun showProcessingDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressCounterDialog.show(this, aiDocument?.fileList?.size ?: 0, R.string.batch_edit_processing, true)
        }
        progressDialog?.show()
    }

    /**
     * Says that the AI filter needs a network. The settings button opens the network settings, and
     * on return the run resumes when a connection is there.
     */
    fun showNetError(showNetworkError: Boolean, useAuto: Boolean, processMode: FilterType) {
        netErrorDialog?.dismiss()
        val retry = RetryAction { processingBatchEditLogic(useAuto) }
        netErrorDialog = AlertDialog.Builder(this)
            .setMessage(R.string.ocr_no_network_tip)
            .setPositiveButton(R.string.erase_network_settings) { _, _ ->
                resultCallback = NetworkSettingsResultListener(this, retry, showNetworkError, useAuto, processMode)
                resultLauncher.launch(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Every page got its filter: the grid stops its spinners. */
    fun onAllFilterSuccess() {
        fileAdapter.judgeRunning = false
    }

    /** A page's filter failed: the error sheet offers to retry the failed pages. */
    fun onFilterFailed() {
        val failed = fileAdapter.items.size - (fileAdapter.successBits?.get()?.cardinality() ?: 0)
        ErrorRetryDialog(this, fileAdapter.filter ?: FilterType.AI, failed, RetryCallback(this)).showDialog()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = onCloseClicked()

    companion object {
        const val EXTRA_DOCUMENT_ID = "b"
    }
}
