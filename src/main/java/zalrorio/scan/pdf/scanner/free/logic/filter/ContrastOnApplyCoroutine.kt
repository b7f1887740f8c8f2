/*
 * Collects the rendered page bitmaps and shows them in a view holder. If any bitmap is null, the
 * holder is rebound instead. The weakly held holder may already be gone, in which case the call
 * does nothing.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import android.graphics.Bitmap
import java.lang.ref.WeakReference

internal suspend fun contrastOnApplyCoroutine(
    ref: WeakReference<FilterPicAdapter.FilterViewHolder>,
    bitmaps: List<Bitmap?>,
    adapter: FilterPicAdapter,
    position: Int,
) {
    // The holder is held weakly, so a collected holder ends the call with no change to the view.
    val holder = ref.get() ?: return
    // check bitmaps is null
    var isNull = false
    if (bitmaps.isNotEmpty()) {
        for (bitmap in bitmaps) {
            if (bitmap == null) {
                isNull = true
                break
            }
        }
    }
    // Any null bitmap means the render is not ready. The shared tagCounter is raised and written
    // to itemView.tag so the holder carries a fresh tag. It is then refreshed through updateHolder
    // if the paper layout already has content, or rebound from scratch otherwise.
    if (isNull) {
        adapter.tagCounter++
        val updateTag = adapter.tagCounter.toString()
        holder.itemView.tag = updateTag

        if (holder.paperLayout.isContentSet) {
            adapter.updateHolder(holder, updateTag, true)
        } else {
            adapter.onBindViewHolder(holder, position)
        }
        return
    }

    // All entries are known non-null here. Page indices follow list order, and an empty list sets
    // nothing.
    bitmaps.forEachIndexed { pageIndex, bitmap ->
        holder.paperLayout.setPageBitmap(pageIndex, bitmap!!)
    }
}
