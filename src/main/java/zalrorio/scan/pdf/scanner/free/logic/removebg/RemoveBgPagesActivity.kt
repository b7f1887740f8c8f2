package zalrorio.scan.pdf.scanner.free.logic.removebg

import ai.folder.AiFile
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ai.AiDocumentStore
import app.dialog.ProgressCounterDialog
import app.enums.DocumentType
import app.enums.FilterOperation
import app.filedata.FileDataRepo
import app.removebg.listeners.RemoveBgPagesActionListener
import app.removebg.listeners.RemoveBgPagesClickListener
import app.removebg.listeners.RemoveBgPagesResetListener
import app.scan.ScanHelpers
import kotlinx.coroutines.launch
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.R
import java.io.File
import java.util.UUID

/**
 * Erases from the pages of a document, one page at a time in a pager: the document type comes as
 * "mvchf", a new document's folder as "yytui", an existing document's id as "b" and the launch
 * source as JSON in "c". Each erase result is kept per page ([PageAdapter.erasePaths]); done
 * ([saveResults]) writes the pages that have one and creates or updates the document.
 */
class RemoveBgPagesActivity : BaseEraseActivity() {

    /** Where the screen was opened from, as the "c" extra tells. */
    class LaunchConfig(val fromTools: Boolean, val fromCamera: Boolean, val fromPreview: Boolean)

    /** The batch the new pages are created under. */
    class EditParams(val uuid: String)

    var viewPager: ViewPager2? = null
    var pageAdapter: PageAdapter? = null
    val panelAdapter: PageAdapter? get() = pageAdapter
    var autoGroup: ViewGroup? = null
    var manualGroup: ViewGroup? = null
    var imgSettings: View? = null
    var rvErase: View? = null
    var llEraseTip: View? = null
    var progressDialog: ProgressCounterDialog? = null

    var currentPosition = 0
    val selectedPosition: Int get() = currentPosition
    val allPages = ArrayList<AiFile>()
    var docType: DocumentType? = null
    val editInfo: DocumentType? get() = docType

    /** The tools used and the modes they ran in, for the done report. */
    val eraseClickNames = LinkedHashSet<String>()
    val usedEraseModes = LinkedHashSet<RemoveBgMode>()

    @get:JvmName("lazyEditParams")
    private val editParams by lazy { EditParams(UUID.randomUUID().toString()) }
    private val launchConfig by lazy {
        val json = runCatching { JSONObject(intent.getStringExtra("c") ?: "{}") }.getOrDefault(JSONObject())
        LaunchConfig(json.optBoolean("isFromTools"), json.optBoolean("isFromCamera"), json.optBoolean("isFromPreview"))
    }

    fun launchConfig(): LaunchConfig = launchConfig

    fun getEditParams(): EditParams = editParams

    fun isFromEraseTools(): Boolean = launchConfig.fromTools

    override fun getLayoutId(): Int = R.layout.activity_remove_bg_pages

    override fun initViews() {
        super.initViews()
        viewPager = findViewById(R.id.viewPager)
        autoGroup = findViewById(R.id.autoModeTab)
        manualGroup = findViewById(R.id.manualModeTab)
        imgSettings = findViewById(R.id.imgSettings)
        rvErase = findViewById(R.id.rvErase)
        llEraseTip = findViewById(R.id.llEraseTip)
        findViewById<View>(R.id.ivBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<View>(R.id.tvSave).setOnClickListener { onDoneClick() }
        findViewById<View>(R.id.ivCompare).setOnClickListener { RemoveBgPagesActionListener(this, 0).invoke(it) }
        findViewById<View>(R.id.ivReset).setOnClickListener { RemoveBgPagesResetListener(this, 1).invoke(it) }
        autoGroup?.setOnClickListener { RemoveBgPagesResetListener(this, 0).invoke(it) }
        manualGroup?.setOnClickListener { RemoveBgPagesActionListener(this, 2).invoke(it) }
        llAiErase?.setOnClickListener { RemoveBgPagesClickListener(this, 1).invoke(it) }
        findViewById<View>(R.id.tvConfirmErase).setOnClickListener { onToolSelected(101) }
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
            }
        })
    }

    override fun initData() {
        val type = ScanHelpers.typeFromValue(intent.getIntExtra("mvchf", DocumentType.TYPE_CREATE_NEW_ERASE.value))
        docType = type
        val pages = if (type.operation == FilterOperation.CREATE_NEW) {
            AiDocumentStore.getInstance(this).currentDocument?.fileList
        } else {
            FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra("b", 0L))?.fileList
        }
        if (pages.isNullOrEmpty()) {
            finish()
            return
        }
        allPages.addAll(pages)
        val adapter = PageAdapter(this, allPages)
        pageAdapter = adapter
        viewPager?.adapter = adapter
        selectMode(RemoveBgMode.RemoveMode)
    }

    /** The done button: the pages with results are written. */
    fun onDoneClick() {
        RemoveBgPagesClickListener(this, 0).invoke(Unit)
    }

    fun saveResults() {
        launch { EraseDonePagesCoroutine(this@RemoveBgPagesActivity).run(this) }
    }

    /** Writes the page's last erase result over its image. */
    fun erasePage(page: AiFile) {
        val result = pageAdapter?.erasePaths?.get(page.fullPath)?.lastOrNull() ?: return
        // A page straight from the album has no picture of its own yet: the result becomes its raw
        // picture and the album's picture stays as it was.
        File(result).copyTo(File(if (page.hasRawFile(this)) page.getPreviewPath(this) else page.getRawPath(this)), overwrite = true)
    }

    private fun currentHolder(): PageAdapter.PageViewHolder? {
        val list = viewPager?.getChildAt(0) as? RecyclerView ?: return null
        return list.findViewHolderForAdapterPosition(currentPosition) as? PageAdapter.PageViewHolder
    }

    override fun currentBitmap(): Bitmap? = currentHolder()?.drawingView?.curBitmap

    override fun currentAiFile(): AiFile = allPages[currentPosition]

    override fun eraseMask(): Bitmap? {
        val view = currentHolder()?.drawingView ?: return null
        val bitmap = currentBitmap() ?: return null
        if (view.drawDataList.none { it is DrawingImageView.PathDrawData }) return null
        return view.createMask(bitmap.width, bitmap.height)
    }

    /** The result becomes the page's newest erase result and is shown. */
    override fun onEraseResult(bitmap: Bitmap) {
        val page = allPages.getOrNull(currentPosition) ?: return
        val path = saveTempBitmap(bitmap, "erase_${System.currentTimeMillis()}.png")
        pageAdapter?.erasePaths?.getOrPut(page.fullPath) { ArrayList() }?.add(path)
        eraseClickNames.add(TOOL_NAMES[currentTool] ?: "aierase")
        usedEraseModes.add(getEraseMode())
        pageAdapter?.notifyItemChanged(currentPosition)
    }

    companion object {
        private val TOOL_NAMES = mapOf(101 to "aierase", 102 to "handwriting", 103 to "watermark")

        /** Opens the pages of an existing document; the result comes back under 5473. */
        fun start(activity: Activity, docId: Long, docType: DocumentType) {
            val intent = Intent(activity, RemoveBgPagesActivity::class.java)
            intent.putExtra("mvchf", docType.id)
            intent.putExtra("b", docId)
            activity.startActivityForResult(intent, 5473)
        }

        fun startForDocument(activity: Activity, docId: Long, docType: DocumentType) = start(activity, docId, docType)
    }
}
