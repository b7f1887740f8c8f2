package zalrorio.scan.pdf.scanner.free.logic.filter

import app.filter.group.BaseGroupAiFilter
import android.graphics.Bitmap
import androidx.lifecycle.LifecycleCoroutineScope
import app.bitmap.BitmapUtils as BitmapHelper
import app.filter.FilterAdapterData
import app.ai.file.resizeAiImageAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.folder.AiFile

class SignLoader(
    val document: FilterAdjustment,
    val scope: LifecycleCoroutineScope,
    val dataList: List<AiFile>,
    val helper: FilterAdapterData,
    val adapter: FilterPicAdapter,
    val thumbSize: Int
) {

    suspend fun loadSignViews(
        h: FilterPicAdapter.FilterViewHolder,
        tag: String,
        pages: ArrayList<Pair<AiFile, Pair<BaseGroupAiFilter?, Bitmap>>>
    ) {
        // Pages are drawn one at a time in list order, and each list position is used as that
        // page's index.
        pages.forEachIndexed { index, (item, filterBitmap) ->
            if (h.itemView.tag != tag) return
            renderPage(h, item, filterBitmap.first, filterBitmap.second, index)
        }
        // The holder may have been rebound to another item in the meantime
        if (h.itemView.tag != tag) return
        // Holder updates touch views, so they run on the main thread.
        withContext(Dispatchers.Main) {
            adapter.updateHolder(h, h.adapterPosition, true)
        }

        val views = pages.first()
        // Only the first page's file gives the zoom layout its watermark and signatures.
        views.first.apply {
            h.zoomLayout.watermarkData = watermarkData
            h.zoomLayout.setSignViews(this)
        }
    }

    // Helper for drawing page bitmap
    suspend fun renderPage(
        h: FilterPicAdapter.FilterViewHolder,
        item: AiFile,
        filter: BaseGroupAiFilter?,
        bmp: Bitmap,
        index: Int
    ) {
        if (!h.zoomLayout.isSnapshotReady()) {
            if (adapter.directRenderMode) {
                // The page is laid out anew and shown unless its drawables are ready and no forced
                // render is asked; the snapshot slot always takes the bitmap.
                val render = !(h.zoomLayout.isDrawablesReady() && !adapter.forceRender)
                h.zoomLayout.setPageBitmap(
                    index = index,
                    bitmap = bmp,
                    localTransform = render,
                    localAnimation = false,
                    localDrawables = render,
                    localSnapshot = true
                )
            } else {
                // The given bitmap is shown first, fitted, in the page and snapshot slots.
                h.zoomLayout.setPageBitmap(index, bmp, localTransform = true, localSnapshot = true)
                if (item.matchesRemoveFilterName(document, filter?.type?.name ?: "")) {
                    // For example, a thumbSize of 200 gives a 400x400 request. The result replaces
                    // the first bitmap in the page slot only, without a new layout.
                    val resized = item.resizeAiImageAsync(
                        document,
                        thumbSize * 2,
                        thumbSize * 2
                    )
                    h.zoomLayout.setPageBitmap(
                        index, resized?.let { BitmapHelper.makeEvenSize(it) }, localTransform = false, localSnapshot = false
                    )
                }
            }
        }
    }
}
