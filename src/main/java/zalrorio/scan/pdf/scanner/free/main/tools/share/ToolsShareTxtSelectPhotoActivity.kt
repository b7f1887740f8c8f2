package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ai.folder.AiFile
import app.compat.ViewUtils
import app.filedata.FileDataRepo
import app.presenter.SelectedPhotoAdapter
import ocr.BaseOcrActivity
import ocr.OcrRecognition
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * The "share as TXT" page list of one document ([EXTRA_DOCUMENT_ID]): each page shows whether it
 * holds text, and tapping one recognises its text ([selectedFile] is the page being read) and
 * opens it on the text screen.
 */
class ToolsShareTxtSelectPhotoActivity : BaseOcrActivity() {

    var selectedFile: AiFile? = null

    private var adapter: SelectedPhotoAdapter? = null

    override fun getLayoutResId(): Int = R.layout.activity_tools_share_txt_select_photo

    override fun initViews() {
        ViewUtils.setOnClick(findViewById<View>(R.id.dialog_iv_close)) { finish() }
    }

    override fun initData() {
        val document = FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra(EXTRA_DOCUMENT_ID, -1L))
        if (document == null) {
            finish()
            return
        }
        val pages = SelectedPhotoAdapter(this, document.getFileListSorted(), this, true)
        adapter = pages
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = GridLayoutManager(this@ToolsShareTxtSelectPhotoActivity, 3)
            adapter = pages
        }
    }

    /** A recognised page now shows its text mark. */
    override fun setResultText(text: String) {
        adapter?.notifyDataSetChanged()
    }

    /** The tapped page's text is read: it opens on the text screen as the tools' TXT share ("f" false), whose export makes the .txt. */
    override fun onOcrResultReceived(ocr: OcrRecognition?) {
        super.onOcrResultReceived(ocr)
        val page = selectedFile
        if (cancelled || page == null) return
        adapter?.notifyDataSetChanged()
        startActivity(Intent(this, OCRActivity::class.java).putExtra("a", 4).putExtra("f", false)
            .putExtra("c", intent.getLongExtra(EXTRA_DOCUMENT_ID, -1L)).putExtra("d", page.id))
    }

    companion object {
        const val EXTRA_DOCUMENT_ID = "document_id"
    }
}
