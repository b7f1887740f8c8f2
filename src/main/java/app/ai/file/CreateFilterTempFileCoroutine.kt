package app.ai.file

import android.graphics.Bitmap
import app.filedata.FileDataRepo
import app.filter.group.BaseGroupAiFilter
import app.filter2.LevelListener
import app.image.BitmapProcessor
import app.pack.MonotonicClock
import app.util.Logger2
import ai.folder.AiFile
import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

/**
update filter và enhance cho ảnh xem trước
 */
suspend fun AiFile.createFilterTempFile(
    activity: FilterActivity,

    filterLevel: Float?,
) {

    // ko có path ảnh bị xoá
    // xoá entry memory cache tương đương.
    if (!hasRawFile(activity)) {
        // A missing raw file does not stop the preview update.
        deleteAiFileCache(activity)
    }

    // thời gian tăng dần, không trùng lần trước
    var currentTimeMillis = System.currentTimeMillis()
    // Strictly increasing: with a clock reading of 1000 and lastTime 1000, lastEditTime becomes
    // 1001.
    val lastTime = MonotonicClock.lastTime
    if (currentTimeMillis > lastTime) {
        MonotonicClock.lastTime = currentTimeMillis
    } else {
        currentTimeMillis = 1L + lastTime
        MonotonicClock.lastTime = currentTimeMillis
    }
    lastEditTime = currentTimeMillis

    // tạo filter
    var filter: BaseGroupAiFilter? = filterData?.groupFilterType?.let {
            Logger2.createFilter(activity, it)
        }
    val adjustParams = filterData?.adjustParams
    // A filter without adjustParams is dropped, so the unfiltered path below is taken.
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

    // resize ảnh với kích thước mặc định: original/crop -> crop mới
    val cropBitmap = resizeAiImageWithDefaults(
        activity,
        mMax = null
    )

    // enhance
    if (filter == null) {
        // With no filter, the resized crop is saved as the filter image and the record is updated
        // before the early return.
        removeFilterName = ""

        BitmapProcessor.saveBitmap(
            cropBitmap,
            getFilterPath(activity),
            90
        )

        FileDataRepo.getInstance(activity)
            .updateAiFile(
            this
        )
        return
    }


    val filterType = filter.type

    // bitmap tạm
    val filterProcessBitmap: Bitmap?

    // có filter mới hoặc đã bị xoá
    if (removeFilterName != filterType.name || !hasFilterFile(activity)) {

        removeFilterName = ""

        (filter as? LevelListener)?.run {
            if (filterLevel != null) {
                this.setLevel(filterLevel)
            }
        }

        // Unlike createFilterFile, params are always built from the filter type.
        val params = createFilterParams(
            activity,
            filterType
        )

        filter.applyBitmap(
            cropBitmap,
            params
        )
    }
    // có filter trước đó
    else {
        // For a filter already applied, the input is a freshly resized image, not the saved filter
        // file, and strengths are not refreshed.
        val frame = resizeAiImageAsync(
                activity,

                resizeWidth = null,
                null,
            )
        frame?.let { filter.setBitmap(it) }
    }

    filterProcessBitmap = filter.filteredBitmap

    // If the filter yields nothing, the filter file is left as it was, but the record is still
    // updated with the new lastEditTime.
    if (filterProcessBitmap != null) {
        BitmapProcessor.saveBitmap(
            filterProcessBitmap,
            getFilterPath(activity),
            90
        )
    }

    FileDataRepo.getInstance(activity)
        .updateAiFile(
        this
    )
}

/** [createFilterTempFile] of [file] at [filterLevel], as a block to run in a coroutine scope. */
class CreateFilterTempFileCoroutine(
    private val file: AiFile,
    private val activity: FilterActivity,
    private val filterLevel: Float?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = file.createFilterTempFile(activity, filterLevel)
}
