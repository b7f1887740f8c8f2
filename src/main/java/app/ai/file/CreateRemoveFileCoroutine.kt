/*
 * Stores an erase result for an AiFile, taken either from an in-memory bitmap or from an existing
 * image file. Either route can first clear the file's earlier images, records removeFilterName
 * from the group filter type (RAW when there is none), marks the file ERASE, calls
 * saveEditedBitmap and releases AppConfig.instance.
 */
package app.ai.file

import android.content.Context
import android.graphics.Bitmap
import app.ai.AppConfig
import app.filter.FilterType
import app.enums.EraseMode
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import ai.folder.AiFile
import java.io.File

suspend fun createRemoveFile(
    bitmap: Bitmap?,
    isCreateFileProcessor: Boolean,
    file: AiFile,
    context: Context,
    removeImageFilePath: String?
) {
    // A non-null bitmap wins, and removeImageFilePath is then ignored.
    if (bitmap != null) {
        if (isCreateFileProcessor) {
            clearAiFileImage(file, context)
        }

        with(BitmapProcessor) {
            saveBitmap(
                bitmap = bitmap,
                savePath = file.getFilterPath(context),
                quality = 90
            )
        }
        file.removeFilterName = (file.filterData?.groupFilterType ?: FilterType.RAW).name
        file.aiFileType = EraseMode.ERASE

        saveEditedBitmap(file, context, file.getWatermarkData(), bitmap = bitmap)
        AppConfig.instance.release()
        return
    }
    // With neither input, nothing is cleared, marked or released.
    if (removeImageFilePath.isNullOrEmpty()) {
        return
    }
    if (isCreateFileProcessor) {
        clearAiFileImage(file, context)
    }

    val originFile = File(removeImageFilePath)
    // A missing or empty source skips the transfer, but the file is still marked ERASE and saved
    // with a null bitmap.
    if (originFile.exists() && originFile.length() > 0) {
        val tempFile = FileUtil.createFile(file.getFilterPath(context))

        file.removeFilterName = (file.filterData?.groupFilterType ?: FilterType.RAW).name

        FileUtil.transferPath(originFile.absolutePath, tempFile.absolutePath, true)
    }

    file.aiFileType = EraseMode.ERASE

    saveEditedBitmap(file, context, file.getWatermarkData(), bitmap = null)
    AppConfig.instance.release()
}
