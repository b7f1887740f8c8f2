/*
 * Gathers filtered bitmaps for one or all pages on the calling dispatcher, then hands them to
 * contrastOnApplyCoroutine on the main thread. Each bitmap comes from the item holder stored under
 * the file's full path. In long mode the filter briefly takes that holder's saved adjust values
 * before rendering.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import app.filter.AdjustFilterUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal suspend fun contrastOnCoroutine(
    adapter: FilterPicAdapter,
    filterList: ArrayList<AiFile>,
    position: Int,
    isLong: Boolean,
    ref: WeakReference<FilterPicAdapter.FilterViewHolder>,
) {
    // Multi-page mode makes one entry per file; otherwise there is a single entry for position.
    // For example, three files in multi-page mode give indices 0, 1 and 2, while single-page mode
    // reads only filterList[position].
    val bitmaps = (0..<(if (adapter.isMultiPage()) filterList.size else 1)).map {
        val item = filterList.getOrNull(if (adapter.isMultiPage()) it else position)
        // An out-of-range index gives a null item, and a path with no item holder gives a null
        // bitmap. Either case makes the apply step rebind.
        val holder = adapter.adapterData.itemHolders[item?.getFullPath() ?: ""]
        holder?.let adf@{
            val filter = it.filter
            if (isLong) {
                // render with the stored adjust values, then put the current ones back
                val backupValues = AdjustFilterUtils.backupAdjustValues(filter)
                it.adjustValues[filter.type]?.also {
                    AdjustFilterUtils.restoreAdjustValues(filter, it)
                }
                // filteredBitmap is read before apply restores the backup. The returned bitmap
                // therefore reflects the stored values, and the filter ends with its earlier
                // adjust values.
                return@adf filter.filteredBitmap.apply {
                    // restore
                    AdjustFilterUtils.restoreAdjustValues(filter, backupValues)
                }
            } else {
                return@adf filter.filteredBitmap
            }
        }
    }
    withContext(Dispatchers.Main) {
        contrastOnApplyCoroutine(
            ref = ref,
            bitmaps = bitmaps,
            adapter = adapter,
            position = position
        )
    }
}
