/*
 * Lists every page in a RecyclerView for watermark editing, one item per AiFile. Each image can
 * optionally be run through a filter built from document. The init block seeds an edited map and a
 * baseline map from each page's watermark, keyed by fullPath. applyWatermarkToAll replaces every
 * edited entry and issues a payload-101 change so that bound items only swap their watermark. Full
 * binds reset the ZoomPaperLayout and size the item from precomputed heights when available. They
 * then load the bitmap on the main dispatcher, resize the item to the bitmap's aspect, and discard
 * results from superseded binds.
 */
package app.watermark

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ai.file.AiFileHelper
import app.bridge2.ErrorLogger
import app.image.BitmapProcessor
import app.removebg.listeners.TypedValue2
import app.image.LongHolder
import app.filter.FilterType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.filter.paper.ZoomPaperLayout
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkActivity
import app.log.Logger2
import watermark.WatermarkData

class WatermarkPicRcvAdapter(
    private val activity: WatermarkActivity,
    private val aiFileList: ArrayList<AiFile>,
) : RecyclerView.Adapter<WatermarkPicRcvAdapter.RcvViewHolder>() {
    val watermarkData = LinkedHashMap<String?, WatermarkData?>()    //保留用于编辑

    /** The pages, in list order. */
    val files: List<AiFile>
        get() = aiFileList

    private val originalData = LinkedHashMap<String?, WatermarkData?>()     //保留用于比较，是否编辑过
    /**
     * When null, pages show their decoded preview image. Otherwise each page image is passed
     * through a filter created from this value.
     */
    var document: FilterType? = null

    override fun getItemCount(): Int { return aiFileList.size }

    //是否有任一页带有watermark
    fun hasWatermark(): Boolean {
        // Returns true at the first non-null entry. An empty list gives false.
        watermarkData.forEach {if(it.value != null) return true }
        return false
    }

    //确定更新：若pic的Wm和一开始不同，返回true
    fun isWatermarkChanged(): Boolean {
        // Returns on the first differing page. The init block gives both maps the same keys, so
        // every page is compared.
        watermarkData.forEach { (p, newData) ->
            val initData = originalData[p]

            if(when {           //一方为null另一方不为null，或样式不同，返回true
                    initData == null && newData != null -> return true
                    initData != null && newData == null -> return true
                    initData != null && !initData.isSameStyle(newData) -> return true
                    else -> false
                }) return true
        }

        return false
    }

    init {
        aiFileList.forEach {
            watermarkData[it.fullPath] = it.watermarkData
            originalData[it.fullPath] = it.watermarkData
        }
    }

    override fun onBindViewHolder(holder: RcvViewHolder, position: Int) {
        val container = aiFileList
        val pageView = holder.pageView
        try {
            //多页时使用预先计算的高度
            val height = heights?.getOrNull(position)

            // Applies only with more than one page and a positive entry. It fixes the item size
            // before the bitmap arrives. Otherwise the item keeps its current size until the load
            // finishes.
            if(container.size > 1 && height != null && height > 0){
                holder.itemView.layoutParams = holder.itemView.layoutParams.apply { width = screenWidth; this.height = height }
            }

            pageView.actionDrawables.clear()
            pageView.drawables.clear()
            // Holders are recycled, so the insets, drawables and layout type left by the previous
            // page are reset here.
            pageView.horizontalInset = 0
            pageView.setInsets(0, 0, false)
            pageView.setDocumentType(null, 1)
            pageView.isEnabled = false

            // Captured by the coroutine and compared after the load, so a late bitmap for an old
            // position is dropped.
            val token = ++holder.bindToken
            // Returns after the view was cleared, so a missing position leaves the item blank.
            val data = container.getOrNull(position) ?: return
            activity.launch(Dispatchers.Main) {
                val bitmap = if (document == null) {
                    val path = data.getPreviewPath(activity)
                    BitmapProcessor.decodeBitmap(
                        path, activity, screenWidth, screenHeight, LongHolder(data.lastEditTime)
                    )
                } else {
                    // document is read again inside the coroutine. If it became null before the
                    // coroutine ran, the load stops and the view stays cleared.
                    val filterType = Logger2.createFilter(activity, document ?: return@launch)

                    // Scaled to screen width. A null result ends the load with the view left
                    // cleared.
                    var srcBitmap = AiFileHelper.resizeAiImageWithDefaults(data, activity, screenWidth) ?: return@launch

                    //数据处理
                    if (filterType != null) {
                        val filterParams = AiFileHelper.createFilterParams(data, activity, filterType.type)
                        filterType.applyBitmap(srcBitmap, filterParams)
                    }

                    // Uses the filtered output when the filter produced one, and otherwise the
                    // unfiltered source.
                    filterType?.filteredBitmap ?: srcBitmap
                }

                // The holder was rebound to another page while the bitmap was loading.
                if (holder.bindToken != token) return@launch

                //按图片比例调整item高度，不超过屏幕高度
                if(aiFileList.size > 1) {
                    // The height follows the bitmap aspect at full screen width, capped at screen
                    // height. For example, with width 1080 and height 2340, a 1000×2000 bitmap
                    // gives 2160. A 1000×3000 bitmap gives 3240, capped to 2340.
                    val h = (screenWidth * 1.0f * bitmap.height / bitmap.width).coerceAtMost(screenHeight * 1.0f).toInt()
                    val layoutParams = holder.itemView.layoutParams
                    // The params are only reassigned when the height actually changes, since
                    // assigning them requests a new layout.
                    if (layoutParams.height != h) {
                        layoutParams.width = screenWidth
                        layoutParams.height = h
                        holder.itemView.layoutParams = layoutParams
                    }
                }


                // Each item holds a single page, so the bitmap always goes to index 0.
                holder.pageView.setPageBitmapDefaults(index = 0, bitmap = bitmap, needClearAll = true)

                val wm = watermarkData[data.fullPath]

                holder.pageView.watermarkData = wm
                holder.pageView.activity = activity
                holder.pageView.setSignViews(data)
            }
        } catch (ex: Throwable) {
            ErrorLogger.logError("bdfxerg", ex)
        }
    }

    /**
     * With no payloads a full bind runs. Payload 101 sets the page's current watermark in a
     * main-dispatcher coroutine, without reloading the bitmap. Any other payload triggers a full
     * bind, once per such payload.
     */
    override fun onBindViewHolder(holder: RcvViewHolder, pos: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, pos)
        } else {
            payloads.forEach {
                val typedValue = it as? TypedValue2
                when (typedValue?.type) {
                    101 -> {
                        activity.launch(Dispatchers.Main) {
                            val data = aiFileList.getOrNull(pos) ?: return@launch
                            holder.pageView.watermarkData = watermarkData[data.fullPath]
                        }
                    }

                    else -> onBindViewHolder(holder, pos)
                }
            }
        }
    }

    fun applyWatermarkToAll(data: WatermarkData?) {
        // Every page gets its own copy, and a null argument clears the watermark on every page.
        // The notification is issued immediately rather than posted.
        aiFileList.forEach { watermarkData[it.fullPath] = data?.copy() }

        notifyItemRangeChanged(0, aiFileList.size, TypedValue2(type = 101, value = null))
    }

    class RcvViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pageView: ZoomPaperLayout = itemView.findViewById(R.id.pager_view)
        var bindToken = 0
    }

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val screenWidth = activity.resources.displayMetrics.widthPixels
    private val screenHeight = activity.resources.displayMetrics.heightPixels
    /**
     * Item heights per position, used only when there is more than one page and the entry is
     * positive.
     */
    var heights: IntArray? = null

    /** [heights] under the name the dispatchers set it by. */
    var values: IntArray?
        get() = heights
        set(value) {
            heights = value
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RcvViewHolder {
        return RcvViewHolder(
            inflater.inflate(R.layout.item_scan_paper, parent, false)
        )
    }
}
