package zalrorio.scan.pdf.scanner.free.logic.pdf.setting

import ai.folder.AiDocument
import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.filedata.FileDataRepo
import app.filter.ViewClickHandler
import app.tools.click.ViewActionHandler2
import app.ui.dispatch.ActionInvoker
import pdf.FileEntry
import zalrorio.scan.pdf.scanner.free.R

/**
 * The PDF settings of one scanned document (its id in extra "a"): the page size its PDF is built
 * with. Done keeps a changed size on the document and answers RESULT_OK.
 */
class PDFSettingActivity : BaseAppActivity() {

    /** The settings the document has now. */
    class PdfSettings(val pageSize: FileEntry)

    var document: AiDocument? = null
    var pdfSettings: PdfSettings? = null

    /** The size picked on this screen; null while the document's own one stands. */
    var selectedPageSize: FileEntry? = null

    private val pageSizeText by lazy { ActionInvoker(this, 17).invoke() as AppCompatTextView }

    override fun getLayoutId(): Int = R.layout.activity_pdf_setting

    override fun initViews() {
        document = FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra("a", -1L))
        pdfSettings = document?.let { PdfSettings(it.pdfPageSizeType) }
        ViewUtils.setOnClick(findViewById(R.id.pdf_setting_back)) { ViewActionHandler2(this, 16).invoke(it) }
        ViewUtils.setOnClick(findViewById(R.id.pdf_setting_page_size_row)) { ViewClickHandler(this, 18).invoke(it) }
        findViewById<View>(R.id.pdf_setting_done).setOnClickListener { save() }
    }

    override fun initData() = showPageSize()

    /** The page size dialog's answer. */
    fun onPageSizeSelected(size: FileEntry) {
        selectedPageSize = size
        showPageSize()
    }

    private fun showPageSize() {
        pageSizeText.text = (selectedPageSize ?: pdfSettings?.pageSize)?.name.orEmpty()
    }

    private fun save() {
        val doc = document
        val size = selectedPageSize
        if (doc != null && size != null && size != doc.pdfPageSizeType) {
            doc.pdfPageSizeType = size
            FileDataRepo.getInstance(this).updateAiDocument(doc)
            setResult(Activity.RESULT_OK)
        }
        finish()
    }
}
