package app.ai.task

import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.ai.file.WatermarkFileTask
import app.ai.file.applyFilterToFile
import app.ai.file.createFilterCacheKey
import app.ai.file.createFilterParams
import app.ai.filter.RaiFilterData
import app.filter.FilterType
import watermark.WatermarkData

/**
 * The batch editor's steps on one page's server filter: the request and its key in CropCache,
 * saving the page's filter file, and putting the page's watermark back after it.
 */
object AiTaskHelper {

    /** The server request for the page in [type]; null when the page has nothing to send. */
    fun createRequest(file: AiFile, context: Context, type: FilterType): RaiFilterData? =
        file.createFilterParams(context, type)

    /** The key the page's request in [type] is kept under in CropCache. */
    fun taskKey(file: AiFile, type: FilterType): String = file.createFilterCacheKey(type)

    /** Writes the page's filter file anew from its filter data. */
    suspend fun saveFile(file: AiFile, context: Context) = file.applyFilterToFile(context, true)

    /** Draws [state] (the page's watermark, or none) onto the page's image and saves the page. */
    suspend fun applyEditState(file: AiFile, context: Context, state: WatermarkData?, bitmap: Bitmap?) =
        WatermarkFileTask(file, state, context, bitmap).run()
}
