package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ai.AiDocumentStore
import app.ai.file.resizeAiImage
import app.filedata.FileDataRepo
import app.filter.finishedFilterProcess
import app.image.BitmapProcessor
import app.imagecrop.FilterData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R

/**
 * Changes the filter of one page of a saved document (from the page's detail screen): the page
 * with the filter list and the adjust panel; done writes the page's filtered picture and returns
 * result 320 with the page id under "w".
 *
 * Extra: "c" the page's id in the current document (its first page when absent).
 */
class FilterEditActivity : FilterAdjustment() {

    private var file: AiFile? = null

    /** True once the user moved an adjustment of the filter. */
    var adjustChanged = false

    /** True from the start of a save until the screen closes. */
    var resultPending = false

    /** The id of the page edited. */
    val resultId: Long get() = file?.id ?: -1L

    override fun getLayoutId(): Int = R.layout.activity_filter

    override fun initViews() {
        findViewById<android.view.View>(R.id.filter_done)?.setOnClickListener {
            launch { if (hasFilterResult()) processFilterResult(true) else finish() }
        }
    }

    override fun initData() {
        val pages = AiDocumentStore.getInstance(this).currentDocument?.fileList.orEmpty()
        val id = intent.getLongExtra("c", -1L)
        val page = pages.firstOrNull { it.id == id } ?: pages.firstOrNull()
        if (page == null) {
            finish()
            return
        }
        file = page
        thumbnailSize = resources.displayMetrics.widthPixels / 5
        val pager = findViewById<ViewPager2>(R.id.filter_pager)
        picAdapter = FilterPicAdapter(this, listOf(page), null).also { pager?.adapter = it }
        adapter = FilterListAdapter(this, this, false, false, pager).also {
            findViewById<RecyclerView>(R.id.rcv_type)?.adapter = it
        }
    }

    /** The filter tabs' adapter and list. */
    val bottomTabAdapter: FilterListAdapter? get() = adapter
    val tabRecyclerView: RecyclerView? get() = findViewById(R.id.rcv_type)

    fun hasFilterResult(): Boolean = currentFilter != null

    /** Saves the page with its changed adjustments. */
    fun saveAdjustResult(keep: Boolean) {
        launch { processFilterResult(keep) }
    }

    suspend fun processFilterResult(keep: Boolean) = finishedFilterProcess(this, keep)

    /**
     * Writes the page's filtered picture and its filter settings when [keep]; false when there
     * is nothing to write.
     */
    suspend fun saveResult(keep: Boolean): Boolean {
        if (!keep) return true
        val page = file ?: return false
        val filter = currentFilter ?: return false
        return withContext(Dispatchers.Default) {
            val source = page.resizeAiImage(this@FilterEditActivity) ?: return@withContext false
            filter.applyBitmap(source, null)
            val filtered = filter.filteredBitmap ?: source
            BitmapProcessor.saveBitmap(filtered, page.getFilterPath(this@FilterEditActivity), 90)
            page.filterData = FilterData(filter.type)
            FileDataRepo.getInstance(this@FilterEditActivity).updateAiFile(page)
            true
        }
    }

    /** Drops the filters made on this screen. */
    fun cleanupFilter() {
        currentFilter = null
        picAdapter?.adapterData?.itemHolders?.clear()
    }
}
