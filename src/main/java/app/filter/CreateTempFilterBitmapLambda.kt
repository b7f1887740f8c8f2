package app.filter

import app.filter.adjust.AdjustValueAccess as AdjustParameter
import android.view.View
import app.ai.file.CreateFilterTempFileCoroutine
import app.imagecrop.AdjustValue
import app.imagecrop.FilterData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

/**
 * Builds the filter data of the current file, renders its temporary filter bitmap
 * in the background and hands the file to [onCreated] on the main thread.
 */
class CreateTempFilterBitmapLambda(
    private val activity: FilterActivity,
    private val onCreated: (AiFile) -> Any?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no current file, this returns before showing progress.
        val file = activity.currentFile() ?: return
        withContext(Dispatchers.Main) {
            activity.progressView?.visibility = View.VISIBLE
        }
        val groupFilter = activity.pageAdapter?.filterOf(file)
        val filterData: FilterData?
        if (groupFilter != null) {
            filterData = FilterData(groupFilter.type)
            for (item in groupFilter.filters) {
                // Every adjust item's filter must be an AdjustParameter, or the cast throws.
                val parameter = item.filter as AdjustParameter
                filterData.adjustParams.put(item.type, AdjustValue(parameter.currentValue(), parameter.defaultValue()))
            }
        } else {
            filterData = null
        }
        file.filterData = filterData
        val ratio = activity.cropRatio(file)
        // The render runs on Default. The progress view is hidden and onCreated is called only
        // after it returns.
        withContext(Dispatchers.Default, CreateFilterTempFileCoroutine(file, activity, ratio))
        withContext(Dispatchers.Main) {
            activity.progressView?.visibility = View.GONE
            onCreated(file)
        }
    }
}
