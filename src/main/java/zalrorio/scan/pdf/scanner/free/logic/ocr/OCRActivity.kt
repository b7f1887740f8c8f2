package zalrorio.scan.pdf.scanner.free.logic.ocr

import ai.folder.AiDocument
import ai.folder.AiFile
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ai.AiDocumentStore
import app.dialog.ProgressCounterDialog
import app.clicks.ViewClickHandler as BackClickHandler
import app.dialog.TransparentDialog
import app.filter.ViewClickHandler as CopyClickHandler
import app.filedata.FileDataRepo
import app.imagecrop.OcrResult
import app.ocr.LanguagePickerDialog
import app.share.SharePDFHelper
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import ocr.BaseOcrActivity
import ocr.OcrRecognition
import ocr.OcrResultClickHandler
import ocr.OcrResultToggleHandler
import ocr.SaveEditResultJob
import ocr.SaveTextAction
import zalrorio.scan.pdf.scanner.free.R
import iap.IapManager
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackStore
import zalrorio.scan.pdf.scanner.free.utils.isPremiumUser

/**
 * The text recognised on one page beside its picture: it can be copied, exported as a .txt,
 * proofread (edited; the edit is kept as the page's manual text), recognised again or in other
 * languages. Extras: "a" the mode (1 a new OCR document from the camera, 2 an edit returned as 313,
 * 3 from the filter, 4 from a page's details, 5 from a result), "c" the document id, "d" the page
 * id, "b" the folder a new document is made in. Export is for premium users; others are sent to
 * the subscription screen. Copy passes the usage check.
 */
class OCRActivity : BaseOcrActivity(), LanguagePickerDialog.Callback {
    val ocrMode: Int by lazy { intent.getIntExtra("a", 0) }
    var loadingDialog: TransparentDialog? = null
    var progressDialog: ProgressCounterDialog? = null
    var currentAiFile: AiFile? = null

    lateinit var photoView: AppCompatImageView
    var resultTextView: AppCompatEditText? = null
    var originalTextView: AppCompatTextView? = null
    var proofreadView: View? = null
    var proofreadTipView: View? = null
    var proofreadMode = false
    var isSelectMode = false

    /** The select-text panel, while one is shown; hidden when selecting ends. */
    var selectTextLayout: View? = null
    private var shareReported = false

    override fun getLayoutResId(): Int = R.layout.activity_ocr_result

    override fun initViews() {
        photoView = findViewById(R.id.ocr_photo)
        resultTextView = findViewById(R.id.ocr_result_text)
        originalTextView = findViewById(R.id.ocr_original_text)
        proofreadView = findViewById(R.id.ocr_proofread)
        proofreadTipView = findViewById(R.id.ocr_proofread_tip)
        findViewById<View>(R.id.ocr_back).setOnClickListener { BackClickHandler(this, 4).invoke(it) }
        findViewById<View>(R.id.ocr_reextract).setOnClickListener(OcrResultClickHandler(this, 0))
        findViewById<View>(R.id.ocr_language).setOnClickListener(OcrResultClickHandler(this, 1))
        findViewById<View>(R.id.ocr_select_text).setOnClickListener(OcrResultToggleHandler(this, 0))
        proofreadView?.setOnClickListener(OcrResultToggleHandler(this, 1))
        findViewById<View>(R.id.ocr_copy).setOnClickListener { CopyClickHandler(this, 9).invoke(it) }
        findViewById<View>(R.id.ocr_export).setOnClickListener { if (checkProAccess("OCR_export", false)) exportResult(null) }
    }

    override fun initData() {
        val repo = FileDataRepo.getInstance(this)
        currentAiFile = repo.findAiFileById(intent.getLongExtra("d", 0L))
            ?: AiDocumentStore.getInstance(this).currentDocument?.fileList?.firstOrNull()
        val file = currentAiFile ?: return finish()
        Glide.with(this).load(file.getBestImagePath(this)).into(photoView)
        if (file.ocrResult?.detectText == null) BaseOcrActivity.startOcrFor(this, file) else showResult()
    }

    override fun onOcrResultReceived(ocr: OcrRecognition?) {
        super.onOcrResultReceived(ocr)
        showResult()
    }

    /** The page's text: the proofread one when there is one, else the recognised one. */
    private fun showResult() {
        val result = currentAiFile?.ocrResult ?: return
        originalTextView?.text = result.detectText ?: ""
        resultTextView?.setText(result.manualText ?: result.detectText ?: "")
    }

    override fun setResultText(text: String) {
        resultTextView?.setText(text)
    }

    private fun currentText(): String = resultTextView?.text?.toString() ?: ""

    /** The languages were changed in the picker: the page is recognised again. */
    override fun onConfirm() {
        currentAiFile?.let { BaseOcrActivity.startOcrFor(this, it) }
    }

    /** Where the screen was opened from, as the events name it. */
    fun entrySource(): String = when (ocrMode) {
        1, 2 -> "camera"
        3 -> "filter"
        4 -> "image_details"
        5 -> "result"
        else -> "other"
    }

    fun logSuffix(): String = entrySource()

    fun getExportSource(): String = entrySource()

    /** A new OCR document is made from the cached page (mode 1). */
    fun needsNewDoc(): Boolean = ocrMode == 1

    fun getShareHelper(): SharePDFHelper = getFileActions()

    /** Selecting text: the result becomes selectable but not editable, until selecting ends. */
    fun toggleSelectText() {
        if (isSelectMode) exitSelectTextMode() else {
            isSelectMode = true
            resultTextView?.apply { isFocusable = false; setTextIsSelectable(true) }
        }
    }

    fun exitSelectTextMode() {
        isSelectMode = false
        resultTextView?.apply { setTextIsSelectable(false); isFocusableInTouchMode = true }
    }

    /** A new OCR document's first share is reported once. */
    fun shouldReportShare(): Boolean = ocrMode == 1

    fun hasReportedShare(): Boolean = shareReported

    /** True for premium users; others are sent to the subscription screen unless [withoutSubscribe]. */
    fun checkProAccess(feature: String, withoutSubscribe: Boolean): Boolean {
        if (isPremiumUser(this)) return true
        if (!withoutSubscribe) SubscribeBaseActivity.start(this, 0, feature)
        return false
    }

    /**
     * The usage check: true for premium users and, while the files fit the free trial's quota, for
     * the others; past it, as [checkProAccess].
     */
    fun checkUsage(feature: String, withoutSubscribe: Boolean): Boolean =
        IapManager.getInstance(this).hasFreeQuota(FeedbackStore.getInstance().getUsageCount(this)) || checkProAccess(feature, withoutSubscribe)

    fun copyText(text: String?) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("ocr", text ?: currentText()))
        Toast.makeText(this, R.string.ocr_copied, Toast.LENGTH_SHORT).show()
    }

    fun copyToClipboard(text: String?) = copyText(text)

    /** The save dialog copied the text: the share counts as made. */
    fun onSaved() {
        shareReported = true
    }

    /** Saves the text as a .txt of the page's document, through the save-text dialog. */
    fun exportResult(text: String?) {
        shareReported = true
        val file = currentAiFile ?: return
        val doc: AiDocument = FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra("c", 0L))
            ?: AiDocumentStore.getInstance(this).currentDocument ?: return
        SaveTextAction(this, text ?: currentText()).invoke(doc, file)
    }

    /** Leaving keeps a proofread text as the page's manual text, then saves and exits by mode. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val file = currentAiFile
        if (proofreadMode && file != null) {
            val result = file.ocrResult ?: OcrResult().also { file.ocrResult = it }
            result.manualText = currentText()
        }
        launch { SaveEditResultJob(this@OCRActivity).saveEditResultAndExit() }
    }
}
