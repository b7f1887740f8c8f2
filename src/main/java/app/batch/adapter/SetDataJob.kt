/*
 * Replaces the adapter's file list, resets its success bits and redraws, then picks which adjust
 * values the batch shows. When every file's filter has the same adjust values as the first file's,
 * those values are kept. Otherwise the values of a default RAW filter are used.
 */
package app.batch.adapter

import ai.folder.AiFile
import android.content.Context
import app.log.Logger2
import app.filter.AdjustFilterUtils
import app.filter.group.BaseGroupAiFilter
import app.filter.FilterType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.BitSet
import java.util.concurrent.atomic.AtomicReference

suspend fun BatchEditAiDocumentAdapter.setDataJob(
    keepSelection: Boolean,
    list: ArrayList<AiFile>
) {
    this.numberFromTop = keepSelection
    this.items = list
    // The bit set is sized to the new list, one bit per file.
    this.successBits = AtomicReference(BitSet(items.size))

    withContext(Dispatchers.Main) {
        notifyDataSetChanged()
    }

    val firstFile = list.firstOrNull()
    val firstFilter = firstFile?.createFilterWithParams(context)
    val firstOverlays = firstFilter?.let { AdjustFilterUtils.backupAdjustValues(it) }
    var isFiltersTheSame = true

    items.forEach { aiFile ->
        val filter = aiFile.createFilterWithParams(context)
        val overlays = filter?.let { AdjustFilterUtils.backupAdjustValues(it) }
        // A file without a filter or params, or a first file without them, marks the filters as
        // differing; the first file is also compared with itself.
        if (filter == null || firstFilter == null || firstOverlays == null || overlays == null) {
            isFiltersTheSame = false
        } else if (AdjustFilterUtils.hasChangedValues(filter, firstOverlays)) {
            isFiltersTheSame = false
        }
    }
    // An empty list leaves isFiltersTheSame true and so sets overlays to null.
    this.overlays = if (isFiltersTheSame) {
        firstOverlays
    } else {
        val defaultFilter = Logger2.createFilter(context, FilterType.RAW)
        AdjustFilterUtils.backupAdjustValues(defaultFilter)
    }
}

// Returns null unless the file has both a filter type and adjust params.
internal fun AiFile.createFilterWithParams(context: Context): BaseGroupAiFilter? {
    val filterData = this.filterData
    val filter = filterData?.groupFilterType?.let {
        Logger2.createFilter(context, it)
    }
    val params = filterData?.adjustParams ?: return null
    filter?.also {
        params.forEach { (type, value) ->
            it.setFilterValue(type , value.percentValue)
        }
    }
    return filter
}
