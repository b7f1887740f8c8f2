package app.ai.file

import android.content.Context
import android.graphics.Bitmap
import app.bridge2.ErrorLogger
import app.filedata.FileDataRepo
import app.image.BitmapProcessor
import app.imagecrop.CropData
import app.pack.MonotonicClock
import ai.folder.AiFile
import com.lib.cp.Cp

/**
auto crop file với các điểm tự động
 */
suspend fun AiFile.createCropFile(
    context: Context,
    // có clear path ảnh enhance ko
    isClearAdjustFile: Boolean,
    // có bỏ văn bản ocr ko
    isClearText: Boolean,

) {

    // Without a raw file nothing changes, not even lastEditTime.
    if (!hasRawFile(context)) {
        return
    }

    if (isClearAdjustFile) {
        restoreAiFileImage(context)
        clearAiFileImage(context)
        rebuildAiFileCache(context)
        removeFilterName = ""
    }

    if (isClearText) {
        ocrResult = null
    }


    // thời gian tăng dần, không trùng lần trước
    var currentTimeMillis = System.currentTimeMillis()
    // lastEditTime must be strictly greater than the last value: with a clock reading of 1000 and
    // lastTime 1000, 1001 is used.
    val lastTime = MonotonicClock.lastTime
    if (currentTimeMillis > lastTime) {
        MonotonicClock.lastTime = currentTimeMillis
    } else {
        currentTimeMillis = 1L + lastTime
        MonotonicClock.lastTime = currentTimeMillis
    }
    lastEditTime = currentTimeMillis

    // load crop ảnh từ enhance
    val destBitmapOrigin = cropAiImage(context, null, null)

    // tự crop
    val defaultCropPoints = CropData.DEFAULT_POINTS
    val sourceWidth = destBitmapOrigin.width
    val sourceHeight = destBitmapOrigin.height
    val points = CropData.toPixelPoints(
        this,
        sourceWidth,
        sourceHeight
    )

    // crop
    val bitmapFrameAfter: Bitmap? = try {
        // The points are passed in the order 0, 1, 3, 2, not in list order.
        Cp.a(
            destBitmapOrigin,
            arrayOf(
                points[0],
                points[1],
                points[3],
                points[2],
            )
        )
    } catch (e: java.lang.RuntimeException) {
        // RuntimeException is caught before Exception and logged under its own tag; it, like
        // other exceptions, retries with cropByPoints.
        ErrorLogger.log("afucbjv", e)
        BitmapProcessor.cropByPoints(destBitmapOrigin, points)
    } catch (e: java.lang.Exception) {
        ErrorLogger.log("afcpficp", e)
        BitmapProcessor.cropByPoints(destBitmapOrigin, points)
    }
    catch (e: OutOfMemoryError) {
        // An OutOfMemoryError keeps the uncropped bitmap.
        ErrorLogger.log("afucbjv", e)
        destBitmapOrigin
    }
    catch (e: Throwable) {
        ErrorLogger.log("afcjvcifg", e)
        BitmapProcessor.cropByPoints(destBitmapOrigin, points)
    }

    // lưu
    if (bitmapFrameAfter != null) {
        BitmapProcessor.saveBitmap(
            bitmapFrameAfter,
            getCropPath(context)
        )
    }

    // The record is updated even when no bitmap was saved.
    FileDataRepo.getInstance(context)
        .updateAiFile(
        this
    )
}

/** [createCropFile] of [file], as a call object. */
class CreateCropFileCoroutine(
    private val file: AiFile,
    private val context: Context,
    private val isClearAdjustFile: Boolean,
    private val isClearText: Boolean
) {
    suspend operator fun invoke() = file.createCropFile(context, isClearAdjustFile, isClearText)
}
