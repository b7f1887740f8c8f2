package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ai.file.createFilterParams
import app.ai.filter.CropCache
import app.ai.filter.RaiFilterData
import app.enums.CaptureType
import app.enums.DocumentType
import app.enums.DocumentType2
import app.filter.FilterAdapterData
import app.filter.FilterType
import app.filter.group.BaseGroupAiFilter
import app.filter2.LevelListener
import app.log.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.filter.paper.ZoomPaperLayout
import java.lang.ref.WeakReference

/**
 * The pages of the filter screen, each shown with its filter applied. An ID card's sides are
 * shown together on one page ([isMultiPage]).
 */
class FilterPicAdapter(
    val activity: FilterAdjustment,
    val files: List<AiFile>,
    val docType: DocumentType?
) : RecyclerView.Adapter<FilterPicAdapter.FilterViewHolder>(), HolderListener {

    val filterAdjustment: FilterAdjustment get() = activity
    val adapterData = FilterAdapterData()
    val renderHelper = FilterRenderHelper(activity, this, files, adapterData, activity.resources.displayMetrics.widthPixels)
    /** Puts a page's rendered picture on its view, or its erase where that belongs to its filter, with its watermark and signatures. */
    val signLoader = SignLoader(activity, activity.lifecycleScope, files, adapterData, this, activity.resources.displayMetrics.widthPixels)

    /** Counts the renders started, so that a late result for an old one is dropped. */
    var tagCounter = 0

    /** Width in pixels a page's picture is loaded at. */
    val thumbScale: Float get() = activity.resources.displayMetrics.widthPixels.toFloat()

    var isAttached = false
    var skipPreload = false
    var directRenderMode = false
    var forceRender = false
    var eventLogged = false

    override val state = PageState()

    /**
     * The page layout the watermark screen reads from extra "c_t": 2 passport, 3 one ID card side,
     * 4 both ID card sides, -1 for other documents.
     */
    val filterCategory: Int get() = when (docType) {
        DocumentType.TYPE_CREATE_NEW_ID_PASSPORT, DocumentType.TYPE_ADD_NEW_ID_PASSPORT -> 2
        DocumentType.TYPE_CREATE_NEW_ID_SINGLE, DocumentType.TYPE_ADD_NEW_ID_SINGLE -> 3
        DocumentType.TYPE_CREATE_NEW_ID_CARD, DocumentType.TYPE_ADD_NEW_ID_CARD -> 4
        else -> -1
    }

    /** Where a page's render stands. */
    class PageState {
        var position: Int = 0
        var loading: Boolean = false
        /** For each page, the filter whose result came back and whether it was enhanced. */
        val results = HashMap<Int, Pair<FilterType, Boolean>>()

        fun updateFilterResult(index: Int, enhanced: Boolean, type: FilterType) {
            results[index] = type to enhanced
        }
    }

    /** The server-made filters: they are asked for again for one page. */
    val netFilterLoader = NetFilterLoader()

    inner class NetFilterLoader {
        fun processNetFilter(position: Int, force: Boolean, type: FilterType) {
            val file = files.getOrNull(position) ?: return
            if (force || renderHelper.cacheManager.getFilter(file)?.type != type) {
                adapterData.itemHolders[file.getFullPath()]?.filter = Logger2.createFilter(activity, type)
            }
            notifyItemChanged(if (isMultiPage()) 0 else position)
        }
    }

    inner class Worker {
        var job: Job? = null
        fun stop() {
            job?.cancel()
            job = null
        }
    }

    inner class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val paperLayout: ZoomPaperLayout = view.findViewById(R.id.filter_page_paper)
        val zoomLayout: ZoomPaperLayout get() = paperLayout
        val progress: View = view.findViewById(R.id.filter_page_progress)
        val worker = Worker()
        var loadTask: Job? = null
        /** True when the last server filter of this page failed for want of a network. */
        var wasOffline = false

        fun getBindingPosition(): Int = bindingAdapterPosition
    }

    fun isIdMode(): Boolean = docType?.captureType == CaptureType.ID_CARD

    /** The filter screen these pages are on, under the name the subscription helper uses. */
    val owner: FilterActivity get() = activity as FilterActivity
    val currentList: List<AiFile> get() = files
    val data: FilterPicAdapter get() = this
    val context: FilterAdjustment get() = activity

    /** Each page's filter, by the page's path. */
    val holders: HashMap<String, FilterAdapterData.ItemHolder> get() = adapterData.itemHolders
    val itemStates: HashMap<String, FilterAdapterData.ItemHolder> get() = adapterData.itemHolders
    val adjustment: FilterAdjustment get() = activity

    /** The page's document score when it was judged already. */
    fun cachedScore(file: AiFile): Float? = itemStates[file.getFullPath()]?.mlScore

    /** ID cards are made in colour; other documents use the automatic filter. */
    val isColorPreferred: Boolean get() = isIdMode()

    /** The filter of page [position], null past the pages. */
    fun getFilter(position: Int): BaseGroupAiFilter? = files.getOrNull(position)?.let { filterOf(it) }

    /** Gives [file] the filter [filter]; the page is rendered again when next bound. */
    fun updateFilter(file: AiFile, filter: BaseGroupAiFilter) {
        adapterData.itemHolders.getOrPut(file.getFullPath()) { FilterAdapterData.ItemHolder(filter) }.filter = filter
    }

    /** Renders page [position] again with [type] ([force]: even when it has that filter). */
    fun updateFilterAt(type: FilterType, position: Int, force: Boolean) = netFilterLoader.processNetFilter(position, force, type)

    /** Page [position] is shown again ([selected] is how the list marks it). */
    fun setItemSelected(position: Int, selected: Boolean) = notifyItemChanged(position)

    fun isMultiPage(): Boolean = isIdMode() && files.size > 1

    fun filterOf(file: AiFile): BaseGroupAiFilter? = renderHelper.cacheManager.getFilter(file)
    fun findFilter(page: AiFile): BaseGroupAiFilter? = filterOf(page)

    override fun getItemCount(): Int = if (isMultiPage()) 1 else files.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        isAttached = true
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        isAttached = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder =
        FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_filter_page, parent, false))

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        // A recycled holder drops the slots of the page it showed; one slot a page shown.
        holder.paperLayout.drawables.clear()
        if (isIdMode()) holder.paperLayout.pageSize = DocumentType2.valueOf(docType!!.name)
        holder.paperLayout.setDocumentType(when (filterCategory) { 2 -> DocumentType2.PASSPORT; -1 -> null; else -> DocumentType2.ID_CARD }, if (isMultiPage()) 2 else 1)
        holder.paperLayout.setActivity(activity)
        tagCounter++
        updateHolder(holder, tagCounter.toString(), false)
    }

    /** Renders the page(s) of [holder] again under [tag]; a newer render drops this one's result. */
    fun updateHolder(holder: FilterViewHolder, tag: String, needNotify: Boolean) {
        holder.itemView.tag = tag
        holder.worker.stop()
        val position = holder.bindingAdapterPosition.coerceAtLeast(0)
        val pages = if (isMultiPage()) files else listOfNotNull(files.getOrNull(position))
        showLoading(holder, position, true)
        holder.worker.job = activity.launch(Dispatchers.Default) {
            val rendered = pages.map { file -> file to (filterOf(file) to render(file, holder)) }
            withContext(Dispatchers.Main) {
                if (holder.itemView.tag != tag) return@withContext
                signLoader.loadSignViews(holder, tag, ArrayList(rendered))
            }
        }
        holder.loadTask = holder.worker.job
    }

    /** [needNotify]: the holder's pages are drawn ([SignLoader]), its progress goes; else it is rendered again. */
    override fun updateHolder(holder: FilterViewHolder, index: Int, needNotify: Boolean) {
        if (needNotify) showLoading(holder, index, false) else updateHolder(holder, (++tagCounter).toString(), false)
    }

    override fun indexOf(holder: FilterViewHolder): Int = holder.bindingAdapterPosition

    /** Shows the holder's page again; [force] also drops the picture kept for it. */
    fun refreshHolder(holder: FilterViewHolder?, force: Boolean) {
        holder ?: return
        if (force) {
            val position = holder.bindingAdapterPosition
            files.getOrNull(position)?.let { adapterData.itemHolders[it.getFullPath()]?.bitmapRef = null }
        }
        updateHolder(holder, (++tagCounter).toString(), false)
    }

    fun showLoading(holder: FilterViewHolder, position: Int, show: Boolean) {
        state.position = position
        state.loading = show
        holder.progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setAiProgress(holder: FilterViewHolder, show: Boolean) = showLoading(holder, holder.bindingAdapterPosition, show)

    suspend fun loadSourceBitmap(file: AiFile, holder: FilterViewHolder?): Bitmap = loadCropBitmapCoroutine(this, file, holder)

    private suspend fun render(file: AiFile, holder: FilterViewHolder): Bitmap {
        val source = loadSourceBitmap(file, holder)
        val filter = filterOf(file) ?: return source
        filter.applyBitmap(source, serverResult(file, filter.type))
        return filter.filteredBitmap ?: source
    }

    /**
     * For a server filter (AI, handwriting, watermark), the page's request: asked of the server
     * when the page has no result yet, and marked failed when none came, so that the local
     * filter is shown instead; null for the local filters.
     */
    private suspend fun serverResult(file: AiFile, type: FilterType): RaiFilterData? {
        if (!Logger2.isSupported(type)) return null
        val request = file.createFilterParams(activity, type) ?: return null
        if (!file.hasFilterOutput(activity, type)) {
            CropCache.start(activity, request, null)
            CropCache.awaitTask(activity, request)
        }
        request.failed = !file.hasFilterOutput(activity, type)
        return request
    }

    /** The automatic strength of the page's filter, when it has one. */
    suspend fun detectAutoValue(file: AiFile): Float? = null

    /**
     * Gives the page in view, or every page when [all], the filter [type] and renders them again;
     * [thumbnailSize] is the width the pictures are loaded at.
     */
    fun refresh(type: FilterType, thumbnailSize: Int, all: Boolean) {
        select(type, null, all)
    }

    /** Gives the pages the filter [type] at [value] (its default when null) and renders them. */
    fun select(type: FilterType, value: Float?, all: Boolean) {
        val targets = if (all || isMultiPage()) files.indices.toList() else listOf(adapterData.currentPosition)
        for (i in targets) {
            val file = files.getOrNull(i) ?: continue
            val filter = Logger2.createFilter(activity, type)
            if (value != null) (filter as? LevelListener)?.setLevel(value)
            val holder = adapterData.itemHolders.getOrPut(file.getFullPath()) { FilterAdapterData.ItemHolder(filter) }
            holder.filter = filter
        }
        if (all || isMultiPage()) notifyDataSetChanged() else notifyItemChanged(adapterData.currentPosition)
    }

    companion object {
        /** [FilterPicAdapter.refresh] in the form the filter list calls it ([mask] unused). */
        fun refresh(adapter: FilterPicAdapter, type: FilterType, thumbnailSize: Int, all: Boolean, mask: Int) =
            adapter.refresh(type, thumbnailSize, all)

        /** [FilterPicAdapter.select] in the form the dispatchers call it ([mask] unused). */
        fun select(adapter: FilterPicAdapter, type: FilterType, value: Float?, all: Boolean, mask: Int) =
            adapter.select(type, value, all)
    }
}
