package zalrorio.scan.pdf.scanner.free.logic.result

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import ai.folder.AiDocument
import app.ai.dialog.RenameAiDocumentDialog
import app.compat.FilterLabels
import app.compat.ViewUtils
import app.dialog3.NoticeDialog
import app.dialog3.RateAppDialog
import app.dispatch3.ActionDispatcher
import app.dispatch3.ResultBatchEditListener
import app.dispatch3.ResultHomeAddPagesListener
import app.dispatch3.ResultOcrEraseListener
import app.dispatch3.ResultSignRenameListener
import app.dispatch3.ResultViewSaveDoneListener
import app.dispatch3.ResultWatermarkSaveListener
import app.enums.DocumentType
import app.filedata.FileDataRepo
import ocr.BaseOcrActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity

/**
 * The screen shown once a scan is saved: the document's name and its next steps (view, save the
 * pages to the gallery, save the file, add pages, sign, watermark, OCR, erase, batch edit, rename,
 * home, done). Started by [start] with the document's id and the capture type that made it.
 */
class ResultActivity : BaseOcrActivity() {

    var document: AiDocument? = null

    /** The capture type this document came from; [entryType] under the name the click handlers read. */
    var aiDocumentType: DocumentType = DocumentType.TYPE_CREATE_NEW

    val entryType: DocumentType get() = aiDocumentType

    /** True on the new user's first scan; shows the result guide. */
    val isNewScan: Boolean get() = intent.getBooleanExtra(EXTRA_NEW_SCAN, false)

    /** Set once the "ask" dialog has been shown on this screen. */
    var askDialogShown = false

    var rateClicked = false

    var rateClosed = false

    private var rateDialog: RateAppDialog? = null

    lateinit var tvDocName: AppCompatTextView

    lateinit var glContainer: ViewGroup

    lateinit var llOcr: View

    lateinit var rlPopContainer: RelativeLayout

    override fun getLayoutId(): Int = R.layout.activity_result

    override fun getLayoutResId(): Int = R.layout.activity_result

    override fun initViews() {
        tvDocName = findViewById(R.id.tv_doc_name)
        glContainer = findViewById(R.id.gl_container)
        llOcr = findViewById(R.id.ll_ocr)
        rlPopContainer = findViewById(R.id.rl_pop_container)
        bind(R.id.ll_view, ResultViewSaveDoneListener(this, 0))
        bind(R.id.ll_save_gallery, ResultViewSaveDoneListener(this, 1))
        bind(R.id.tv_done, ResultViewSaveDoneListener(this, 2))
        bind(R.id.iv_home, ResultHomeAddPagesListener(this, 0))
        bind(R.id.ll_add_pages, ResultHomeAddPagesListener(this, 1))
        bind(R.id.ll_watermark, ResultWatermarkSaveListener(this, 0))
        bind(R.id.ll_save_file, ResultWatermarkSaveListener(this, 1))
        bind(R.id.ll_ocr, ResultOcrEraseListener(this, 0))
        bind(R.id.ll_erase, ResultOcrEraseListener(this, 1))
        bind(R.id.ll_sign, ResultSignRenameListener(this, 0))
        bind(R.id.tv_doc_name, ResultSignRenameListener(this, 1))
        bind(R.id.ll_batch_edit, ResultBatchEditListener(this, 0))
        bind(R.id.iv_rename, ResultBatchEditListener(this, 1))
    }

    override fun initData() {
        val typeValue = intent.getIntExtra(EXTRA_TYPE, DocumentType.TYPE_CREATE_NEW.value)
        aiDocumentType = DocumentType.values().firstOrNull { it.value == typeValue } ?: DocumentType.TYPE_CREATE_NEW
        document = FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra(EXTRA_DOCUMENT_ID, -1L))
        val doc = document
        if (doc == null) {
            finish()
            return
        }
        tvDocName.text = doc.displayName
        // The guide popup needs the container laid out, so it is posted.
        rlPopContainer.post(ActionDispatcher(this, 0))
    }

    private fun bind(id: Int, action: (View) -> Unit) {
        ViewUtils.setOnSingleClickListener(findViewById(id), 600L, action)
    }

    /** The capture kind for event names: the funnel's names of [aiDocumentType]. */
    fun logSuffix(): String = FilterLabels.getAiDocumentTypeKey(aiDocumentType)

    /** True when this document is the sample scan of the guide. */
    fun isSample(): Boolean = intent.getBooleanExtra(EXTRA_SAMPLE, false)

    /** Closes the rate prompt if it is showing, then runs [after]. */
    fun dismissRate(after: Runnable?) {
        rateDialog?.dismiss()
        rateDialog = null
        after?.run()
    }

    /** Saves every page of the document to the gallery through the share flow's limit check. */
    fun saveOrShareImages() {
        val doc = document ?: return
        getFileActions().saveMultiToGallery(hashMapOf(doc to doc.fileList), doc.fileList.size, this)
    }

    /** Saves the document's file to local storage, asking for storage permission when needed. */
    fun saveFile() {
        val doc = document ?: return
        getFileActions().startShare(listOf(doc), null, shareEnabled = false, showDialog = false, shareMode = "result")
        saveShareToLocal()
    }

    /** Confirming the batch-edit notice opens the document's pages in batch edit. */
    class BatchCallback(val activity: ResultActivity) : NoticeDialog.NoticeListener {
        override fun onConfirm() {
            val doc = activity.document ?: return
            val intent = Intent(activity, BatchEditAiDocumentActivity::class.java)
            intent.putExtra(EXTRA_DOCUMENT_ID, doc.documentId)
            activity.startActivity(intent)
        }
    }

    /** Shows the new name once the document is renamed. */
    class RenameCallback(val activity: ResultActivity) : RenameAiDocumentDialog.RenameListener {
        override fun onCancelled() {
        }

        override fun onRenamed(document: AiDocument, name: String) {
            activity.document = document
            activity.tvDocName.text = name
        }
    }

    companion object {
        const val EXTRA_DOCUMENT_ID = "b"
        const val EXTRA_TYPE = "mvchf"
        const val EXTRA_NEW_SCAN = "in_ufs"
        const val EXTRA_SAMPLE = "in_sample"

        fun start(activity: Activity, documentId: Long, documentType: DocumentType) {
            val intent = Intent(activity, ResultActivity::class.java)
            intent.putExtra(EXTRA_DOCUMENT_ID, documentId)
            intent.putExtra(EXTRA_TYPE, documentType.value)
            activity.startActivity(intent)
        }
    }
}
