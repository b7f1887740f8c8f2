/*
 * Renders and stores the filtered image of an AiFile. It stamps a strictly increasing
 * lastEditTime, builds a group filter from the file's own filterData with its adjustment values,
 * and loads the resized crop frame. With no filter, the frame itself is saved as the filter image;
 * otherwise the filter is re-applied or its saved output reused, and the result is saved at
 * quality 90. The file record is then updated, and the same bitmap is passed to saveEditedBitmap
 * with the watermark data.
 */
package app.ai.file

import android.content.Context
import android.graphics.Bitmap
import app.ai.filter.RaiFilterData
import app.image.LongHolder
import app.filedata.FileDataRepo
import app.filter.group.BaseGroupAiFilter
import app.filter2.LevelListener
import app.image.BitmapProcessor
import app.pack.MonotonicClock
import app.util.Logger2
import ai.folder.AiFile
import app.bridge2.ErrorLogger

/**
 * tạo file filter cho ảnh
 */
suspend fun AiFile.createFilterFile(
    context: Context,

    isClearAdjustFile: Boolean,

    filterLevel: Float?,

    filterData: RaiFilterData? = null, // hoặc truyền nếu có sẵn
) {

    // ko có path ảnh bị xoá
    // xoá entry memory cache tương đương.
    if (!hasRawFile(context)) {
        deleteAiFileCache(context)
    }

    // xoá path ảnh
    if (isClearAdjustFile) {
        clearAiFileImage(context)
    }

    // thời gian tăng dần, không trùng lần trước
    var currentTimeMillis = System.currentTimeMillis()
    val lastTime = MonotonicClock.lastTime
    // Example: now 1000 and last 1005 give 1006, so two calls in the same millisecond still get
    // distinct, rising times.
    if (currentTimeMillis > lastTime) {
        MonotonicClock.lastTime = currentTimeMillis
    } else {
        currentTimeMillis = 1L + lastTime
        MonotonicClock.lastTime = currentTimeMillis
    }
    lastEditTime = currentTimeMillis
    val filterBitmap: Bitmap
    var filter: BaseGroupAiFilter? =
        this.filterData?.groupFilterType?.let { Logger2.createFilter(context, it) }
    val adjustParams = this.filterData?.adjustParams
    // A group type without adjustParams also falls to null, taking the no-filter path.
    if (filter != null && adjustParams != null) {
        for ((i, adjustTab) in adjustParams) {
            filter.setFilterValue(
                i,
                adjustTab.percentValue
            )
        }
    } else {
        filter = null
    }

    // load crop ảnh từ crop/enhance
    val frame = resizeAiImageWithDefaults(
        context,
        mMax = null
    )
    // ko có filter, dùng crop frame
    if (filter == null) {
        removeFilterName = ""

        filterBitmap = frame
        BitmapProcessor.saveBitmap(
            frame,
            getFilterPath(context),
            90
        )
    }
    else {
        val filterType = filter.type

        // có filter mới hoặc đã bị xoá
        if (removeFilterName != filterType.name || !hasFilterFile(context)) {

            removeFilterName = ""

            (filter as? LevelListener)?.run {
                if (filterLevel != null) {
                    this.setLevel(filterLevel)
                }
            }

            // The filterData argument shadows the file's own property read above; params come from
            // the argument when given, and otherwise are built for the type.
            val params = filterData ?: createFilterParams(
                context,
                filterType
            )

            filter.applyBitmap(
                frame,
                params
            )
        }
        // có filter trước đó
        else {
            val filterPath: String = getFilterPath(context)
            val frame = BitmapProcessor.loadBitmap(
                filterPath,
                context,
                lastEditTime = LongHolder(lastEditTime),
                mMax = null
            )
            filter.setBitmap(frame)
            refreshFilterStrengths(
                context
            )
        }

        filter.bitmap?.let {
            filter.setBitmap(it)
        }
        val filterBitmapProcessed = filter.filteredBitmap
        if (filterBitmapProcessed != null) {
            filterBitmap = filterBitmapProcessed

            BitmapProcessor.saveBitmap(
                filterBitmapProcessed,
                getFilterPath(context),
                90
            )
        }
        else {
            ErrorLogger.log("filter_null", Exception("filterBitmap null, fallback cropBitmap"))
            // Here frame is the outer resized crop, since the inner frame exists only in the reuse
            // branch.
            filterBitmap = frame
            BitmapProcessor.saveBitmap(
                frame,
                getFilterPath(context),
                90
            )
        }
    }

    FileDataRepo.getInstance(context)
        .updateAiFile(
        this
    )

    saveEditedBitmap(
        context,
        getWatermarkData(),
        filterBitmap
    )
}
