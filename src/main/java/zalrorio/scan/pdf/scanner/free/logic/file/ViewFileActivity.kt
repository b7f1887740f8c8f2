package zalrorio.scan.pdf.scanner.free.logic.file

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ai.folder.AiDocument
import ai.folder.AiFile
import app.adapter.AiFileListAdapter
import app.ai.AiDocumentStore
import app.base2.BaseAppActivity
import app.enums.DocumentType
import app.filedata.FileDataRepo
import app.filedata.retakeAiFile
import app.fileutil.FileUtil
import app.share.DispatchFunction2
import app.wps.preview.FileCaptureHandler
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity
import zalrorio.scan.pdf.scanner.free.utils.findCurrentPosition
import java.io.File

/**
 * The pages of one scanned document at full width ([AiFileListAdapter]), scrolled to the page the
 * opener names. Its tools (retake, watermark) work on the page in view; the screens they start for a
 * result ([REQUEST_PAGE_EDIT]) change pages, so coming back reloads them; leaving sets RESULT_OK so
 * the opener reloads too.
 */
class ViewFileActivity : BaseAppActivity() {

    /** The document shown; null until loaded, or when the id names no document. */
    var document: AiDocument? = null

    val adapter: AiFileListAdapter by lazy { AiFileListAdapter(this) }

    lateinit var recyclerView: RecyclerView

    /** What opened this screen (extra [EXTRA_OPEN_FROM]: 0 the file detail, 11 text recognition, 12 erase). */
    val openFrom: Int
        get() = intent.getIntExtra(EXTRA_OPEN_FROM, 0)

    override fun getLayoutId(): Int = R.layout.activity_view_file

    override fun initViews() {
        recyclerView = findViewById(R.id.rv_file_pages)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        findViewById<View>(R.id.iv_file_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tv_file_retake).setOnClickListener { pageInView()?.let { FileCaptureHandler(this, 1).invoke(document!!, it) } }
        findViewById<View>(R.id.tv_file_watermark).setOnClickListener { pageInView()?.let { DispatchFunction2(this, 1).invoke(document!!, it) } }
    }

    /** The page the list shows now (its current position), or null before the pages are shown. */
    private fun pageInView(): AiFile? {
        val position = (recyclerView.layoutManager as LinearLayoutManager).findCurrentPosition(recyclerView)
        return document?.getFileListForContext(this)?.getOrNull(position)
    }

    override fun initData() {
        loadFiles()
        recyclerView.scrollToPosition(intent.getIntExtra(EXTRA_POSITION, 0))
        openTool()
    }

    /**
     * Opened by the result screen for text recognition (11), the page shown opens on the text
     * screen as a result's page (mode 5); for erasing (12), the document opens on the erase screen.
     */
    private fun openTool() {
        val doc = document ?: return
        when (openFrom) {
            11 -> doc.getFileListForContext(this).getOrNull(intent.getIntExtra(EXTRA_POSITION, 0))?.let {
                val ocrIntent = Intent(this, OCRActivity::class.java).putExtra("a", 5).putExtra("c", doc.documentId).putExtra("d", it.id)
                startActivityForResult(ocrIntent, REQUEST_PAGE_EDIT)
            }
            12 -> RemoveBgPagesActivity.start(this, doc.documentId, DocumentType.TYPE_ADD_NEW_ERASE)
        }
    }

    /** Reads the document again and shows its pages; a document that no longer exists closes the screen. */
    fun loadFiles() {
        val id = intent.getLongExtra(EXTRA_DOC_ID, -1L)
        val doc = if (id != -1L) FileDataRepo.getInstance(this).findAiDocumentById(id) else null
        document = doc
        if (doc == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_file_title).text = doc.displayName
        adapter.setFiles(doc.getFileListForContext(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PAGE_EDIT) {
            // The camera's retake returns its page's id; the page it shot stands in the capture store.
            val shot = AiDocumentStore.getInstance(this).currentDocument?.fileList?.find { it.id == data?.getLongExtra("c", -1L) }
            if (resultCode == RESULT_OK && shot != null) launch { saveRetake(shot); loadFiles() } else loadFiles()
        }
    }

    /** The retaken [shot] replaces its stored page: picture, corners, filter and what the crop and filter screens made of it. */
    private suspend fun saveRetake(shot: AiFile) {
        val repo = FileDataRepo.getInstance(this)
        val page = repo.findAiFileById(shot.id) ?: return
        repo.retakeAiFile(page, this, shot)
        for ((from, to) in listOf(shot.getCropPath(this) to page.getCropPath(this), shot.getFilterPath(this) to page.getFilterPath(this))) {
            if (File(from).exists()) FileUtil.copyPath(from, to)
        }
        repo.updateAiFile(page)
    }

    companion object {
        const val EXTRA_DOC_ID = "b"
        const val EXTRA_POSITION = "w"
        const val EXTRA_OPEN_FROM = "oft"

        /** The request code of the page screens (retake, watermark) this one starts. */
        const val REQUEST_PAGE_EDIT = 34

        /** Marks [group] and every view inside it as selected or not, as one tab of a tab strip. */
        @JvmStatic
        fun setGroupSelected(group: ViewGroup, selected: Boolean) {
            group.isSelected = selected
            for (child in group.children) {
                if (child is ViewGroup) setGroupSelected(child, selected) else child.isSelected = selected
            }
        }
    }
}
