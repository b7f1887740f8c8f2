package zalrorio.scan.pdf.scanner.free.main.tools

import android.view.View
import app.base2.BaseAppActivity
import app.dratetro.LoadingAnimationController
import app.enums.DocumentType
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.tools.click.ToolsClickHandler
import app.tools.click.ToolsDocumentPdf2ImgTxtClick
import app.tools.click.ToolsEraseImportDrateTroClick
import app.tools.click.ToolsIdWord2PdfEditSignClick
import app.tools.click.ToolsImportImgPdfClick
import app.tools.click.ToolsMergeOcrDoodleClick
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic

/**
 * The screen with every tool: one entry per tool, each handed to its click handler with the
 * handler's action number. The "new" marks of the tools that were never opened are hidden once
 * the tool has been used, and the PDF to Word entry shows its feature loading state.
 */
class ToolsActivity : BaseAppActivity() {

    var word2PdfView: View? = null
    var pdf2ImgView: View? = null
    var ocrView: View? = null
    var importImgView: View? = null
    var eraseView: View? = null
    var drateTroView: View? = null
    var drateTroAlphaView: View? = null
    var loadingController: LoadingAnimationController? = null

    /** The document type that the next capture creates (a DocumentType value). */
    private var createType = DocumentType.TYPE_CREATE_NEW.value

    override fun getLayoutId(): Int = R.layout.activity_tools

    override fun initViews() {
        word2PdfView = findViewById(R.id.tools_word2pdf_new)
        pdf2ImgView = findViewById(R.id.tools_pdf2img_new)
        ocrView = findViewById(R.id.tools_ocr_new)
        importImgView = findViewById(R.id.tools_import_img_new)
        eraseView = findViewById(R.id.tools_erase_new)
        drateTroView = findViewById(R.id.tools_pdf2word_new)
        drateTroAlphaView = findViewById(R.id.tools_pdf2word)
        loadingController = LoadingAnimationController(this).apply {
            overlayView = drateTroAlphaView
            secondaryView = findViewById(R.id.tools_pdf2word_icon)
            primaryView = findViewById(R.id.tools_pdf2word_loading)
        }

        onClick(R.id.tools_back, ToolsImportImgPdfClick(this, 0))
        onClick(R.id.tools_documents, ToolsDocumentPdf2ImgTxtClick(this, 0))
        onClick(R.id.tools_pdf2img, ToolsDocumentPdf2ImgTxtClick(this, 1))
        onClick(R.id.tools_share_txt, ToolsDocumentPdf2ImgTxtClick(this, 2))
        onClick(R.id.tools_id_card, ToolsIdWord2PdfEditSignClick(this, 0))
        onClick(R.id.tools_word2pdf, ToolsIdWord2PdfEditSignClick(this, 1))
        onClick(R.id.tools_edit_pdf, ToolsIdWord2PdfEditSignClick(this, 2))
        onClick(R.id.tools_signature, ToolsIdWord2PdfEditSignClick(this, 3))
        onClick(R.id.tools_merge, ToolsMergeOcrDoodleClick(this, 0))
        onClick(R.id.tools_ocr, ToolsMergeOcrDoodleClick(this, 1))
        onClick(R.id.tools_doodle, ToolsMergeOcrDoodleClick(this, 2))
        onClick(R.id.tools_erase, ToolsEraseImportDrateTroClick(this, 0))
        onClick(R.id.tools_import_files, ToolsEraseImportDrateTroClick(this, 1))
        onClick(R.id.tools_pdf2word, ToolsEraseImportDrateTroClick(this, 2))
        onClick(R.id.tools_import_img, ToolsImportImgPdfClick(this, 1))
        onClick(R.id.tools_share_pdf, ToolsImportImgPdfClick(this, 2))
        onClick(R.id.tools_watermark) { ToolsClickHandler(this, 0).invoke(it) }
        onClick(R.id.tools_passport) { ToolsClickHandler(this, 1).invoke(it) }
        onClick(R.id.tools_edit_word) { ToolsClickHandler(this, 2).invoke(it) }
    }

    override fun initData() {
        val settings = AppSettings.provider.getInstance(this)
        if (settings.wordToPdfToolClicked) word2PdfView?.visibility = View.GONE
        if (settings.pdfToImageToolClicked) pdf2ImgView?.visibility = View.GONE
        if (settings.importImageToolClicked) importImgView?.visibility = View.GONE
        if (settings.pdfToWordToolClicked) drateTroView?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        loadingController?.register()
    }

    fun setCreateType(type: Int) {
        createType = type
    }

    /** Opens the camera for a new document of the type set by [setCreateType], in the root folder. */
    fun startCreate() {
        val type = DocumentType.entries.firstOrNull { it.value == createType }
            ?: DocumentType.TYPE_CREATE_NEW
        val rootId = FileDataRepo.getInstance(this).rootFolder.id
        CameraActivityLogic.Launcher.startCapture(this, rootId, cacheAiDocumentType = type)
    }

    /** The same as [startCreate]. */
    fun startCapture() = startCreate()

    private fun onClick(id: Int, action: (View) -> Unit) {
        findViewById<View>(id)?.setOnClickListener { action(it) }
    }

    companion object {
        /** The request code under which the tools screen is started for a result. */
        @JvmField
        var requestCode = 0

        /** The state that the dismiss listeners read together with the main screen's. */
        @JvmField
        var companionState = 0
    }
}
