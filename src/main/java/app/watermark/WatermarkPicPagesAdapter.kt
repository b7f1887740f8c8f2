/*
 * Shows watermark previews for a list of pages in a ViewPager2, keeping each page's edited
 * watermark apart from the one it started with. The init block seeds both maps from each AiFile,
 * keyed by fullPath. applyWatermark writes copies into watermarkData and posts a payload-101
 * change, so bound items only swap their watermark. Full binds reset the ZoomPaperLayout, choose
 * its document layout from mode, then load bitmaps on the main dispatcher and drop results whose
 * bind token is stale. isWatermarkChanged compares the two maps.
 */
package app.watermark

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ai.file.AiFileHelper
import app.bridge2.ErrorLogger
import app.enums.DocumentType2
import app.image.BitmapProcessor
import app.removebg.listeners.TypedValue2
import app.image.LongHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.filter.paper.ZoomPaperLayout
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkPagesActivity
import app.log.Logger2
import watermark.WatermarkData

class WatermarkPicPagesAdapter(
    private val activity: WatermarkPagesActivity,
    private val viewPager: ViewPager2?,
    private val aiFileList: ArrayList<AiFile>,
    private val useScaledSize: Boolean
) : RecyclerView.Adapter<WatermarkPicPagesAdapter.PagesViewHolder>() {
    /**
     * Edited watermark per page, keyed by fullPath; entries written by applyWatermark are separate
     * copies of the object passed in.
     */
    val watermarkData = LinkedHashMap<String?, WatermarkData?>()
    /**
     * Written only by the init block, so it stays the baseline that isWatermarkChanged compares
     * against.
     */
    private val originalData = LinkedHashMap<String?, WatermarkData?>()
    /**
     * Value 2 sets the PASSPORT layout and 3 sets ID_CARD. Value 4 sets ID_CARD with 2 and packs
     * every page into one item. Null or any other value uses the plain layout.
     */
    var mode: Int? = null
    var docType: DocumentType2? = null

    //mode为4时，所有页显示在同一个item中
    override fun getItemCount(): Int { return if(mode == 4) 1 else aiFileList.size }

    /**
     * An index outside the list does not throw; it looks up a fallback key instead of a page path.
     */
    fun watermarkAt(index: Int): WatermarkData? {
        return watermarkData[aiFileList.getOrNull(index)?.fullPath ?: ""]
    }

    //原始数据中与新生成数据不同，返回true；fullPath为null时检查全部页
    fun isWatermarkChanged(fullPath: String?): Boolean {
        // Single-page check. For example, a page with no original watermark that now has one
        // returns true.
        if(fullPath != null) {
            val initData = originalData[fullPath]
            val newData = watermarkData[fullPath]

            return when {           //一方为null另一方不为null，或样式不同，返回true
                initData == null && newData != null -> true
                initData != null && newData == null -> true
                initData != null && !initData.isSameStyle(newData) -> true
                else -> false
            }
        }

        // Whole-document check that returns on the first page that differs. The init block gives
        // both maps the same keys, so every page is compared.
        watermarkData.forEach { (p, newData) ->
            val initData = originalData[p]

            if(when {           //一方为null另一方不为null，或样式不同，返回true
                    initData == null && newData != null -> true
                    initData != null && newData == null -> true
                    initData != null && !initData.isSameStyle(newData) -> true
                    else -> false
                }) return true
        }

        return false
    }

    override fun onBindViewHolder(holder: PagesViewHolder, position: Int) {
        val pageView = holder.pageView
        try {
            // The coroutine below captures this value and gives up if the holder was rebound
            // meanwhile, so a slow load never paints over a newer page.
            val token = ++holder.bindToken
            // In mode 4 the position is always 0, so this only requires a non-empty list.
            aiFileList.getOrNull(position) ?: return

            // Holders are recycled, so content from the previous page is cleared first.
            pageView.actionDrawables.clear()
            pageView.drawables.clear()
            // pageWidth may have been changed by a 102 payload, and later full binds reuse that
            // value.
            pageView.setInsets(pageWidth, pageHeight, false)
            pageView.isEnabled = false
            pageView.pageSize = docType
            when(mode){
                2 -> pageView.setDocumentType(DocumentType2.PASSPORT, 1)
                3 -> pageView.setDocumentType(DocumentType2.ID_CARD, 1)
                4 -> pageView.setDocumentType(DocumentType2.ID_CARD, 2)
                else -> pageView.setDocumentType(null, 1)
            }

            // In mode 4 every page is loaded in list order into the same view at indexes 0, 1, 2
            // and so on. Otherwise only the bound page is loaded.
            activity.launch(Dispatchers.Main) {
                var i = 0
                (if(mode != 4) listOf(aiFileList.getOrNull(position) ?: return@launch) else aiFileList).forEach { it ->
                    val bitmap = if(useScaledSize) {
                        AiFileHelper.loadAiImage(it, activity, W, H)
                    }else {
                        val path = it.getPreviewPath(activity)
                        BitmapProcessor.decodeBitmap(
                            path, activity, W, H, LongHolder(it.lastEditTime)
                        )
                    }
                    // Checked after each load; a stale result also skips any remaining pages in
                    // mode 4.
                    if (holder.bindToken != token) return@launch
                    i++
                    holder.pageView.setPageBitmapDefaults(index = i - 1, bitmap = bitmap, needClearAll = true)

                    val wm = watermarkData[it.fullPath]

                    // This is set once per page, so in mode 4 it ends up holding the last page's
                    // watermark.
                    holder.pageView.watermarkData = wm
                    holder.pageView.activity = activity
                    holder.pageView.setSignViews(it)
                }

            }
        } catch (ex: Throwable) {
            ErrorLogger.logError("bdfxerg", ex)
        }
    }

    /**
     * An index inside the list updates only that page and redraws only that item. Any other index,
     * for example -1, gives every page its own copy. Notifications are posted to the ViewPager.
     * With a null viewPager the map still changes but nothing is redrawn.
     */
    fun  applyWatermark(data: WatermarkData?, index: Int) {
        if(index in aiFileList.indices){
            watermarkData[aiFileList[index].fullPath] = data?.copy()    //设置新的WmData

            viewPager?.post {
                notifyItemChanged(index, TypedValue2(type = 101, value = 1))
            }
        }else{
            aiFileList.forEach { watermarkData[it.fullPath] = data?.copy() }

            viewPager?.post {
                notifyItemRangeChanged(0, aiFileList.size, TypedValue2(type = 101, value = null))
            }
        }
    }

    class PagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pageView: ZoomPaperLayout = itemView.findViewById(R.id.pager_view)
        /**
         * Bumped on each full bind; see onBindViewHolder.
         */
        var bindToken = 0
    }

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val W = activity.resources.displayMetrics.widthPixels
    private val H = activity.resources.displayMetrics.heightPixels
    /**
     * The s30 plus s2 width inset. It is a var because a 102 payload can drop the s2 part for
     * every later bind.
     */
    private var pageWidth = activity.resources.getDimensionPixelSize(R.dimen.s30) + activity.resources.getDimensionPixelSize(R.dimen.s2)
    private val pageHeight = activity.resources.getDimensionPixelSize(R.dimen.s700)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagesViewHolder {
        return PagesViewHolder(
            inflater.inflate(R.layout.item_scan_paper_pages, parent, false)
        )
    }

    /**
     * Runs after the property initialisers above it, in source order. Both maps start with
     * identical entries.
     */
    init {
        aiFileList.forEach {
            watermarkData[it.fullPath] = it.watermarkData
            originalData[it.fullPath] = it.watermarkData
        }
    }

    /**
     * Payload 101 swaps only the page's watermark, without reloading its bitmap. Payload 102
     * resets the border inset: a Boolean true drops the s2 part, and anything else keeps it. Any
     * other payload, or one that is not a TypedValue2, causes a full bind, once per such payload.
     */
    override fun onBindViewHolder(holder: PagesViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                val typedValue = it as? TypedValue2
                val newPager = holder.pageView

                when (typedValue?.type) {
                    101 -> {
                        // This return leaves the whole method, so the remaining payloads are
                        // skipped.
                        val data = aiFileList.getOrNull(position) ?: return

                        Logger2.log("testAdjustWm pos:$position ${watermarkData[data.fullPath]}")
                        newPager.watermarkData = watermarkData[data.fullPath]
                    }
                    102 -> {
                        val withOutBorder = typedValue?.value as? Boolean ?: false
                        pageWidth = if(withOutBorder) activity.resources.getDimensionPixelSize(R.dimen.s30) else activity.resources.getDimensionPixelSize(R.dimen.s30) + activity.resources.getDimensionPixelSize(R.dimen.s2)
                        newPager.setInsets(pageWidth, pageHeight, true)
                    }

                    else -> onBindViewHolder(holder, position)
                }
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }
}
