package app.ai.file

import ai.folder.AiDocument
import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.ai.filter.RaiFilterData
import app.filter.FilterType
import app.filter.group.BaseGroupAiFilter
import watermark.WatermarkData

/**
 * The page helpers of AiFileHelper.kt under the names and call forms their callers use: as
 * members of AiFileHelper, and with the page as the first argument.
 */
object AiFileHelper {

    @JvmStatic
    fun log(message: String) = app.logging.Logger2.log(message)

    /** A new group filter showing a page in the type. */
    @JvmStatic
    fun getFilter(context: Context, type: FilterType): BaseGroupAiFilter = app.log.Logger2.createFilter(context, type)

    /** Whether the type is processed on the server. */
    @JvmStatic
    fun isAiType(type: FilterType): Boolean = app.log.Logger2.isSupported(type)

    @JvmStatic
    fun createFilterCacheKey(aiFile: AiFile, type: FilterType): String = aiFile.createFilterCacheKey(type)

    @JvmStatic
    fun createFilterParams(aiFile: AiFile, context: Context, type: FilterType): RaiFilterData? =
        aiFile.createFilterParams(context, type)

    suspend fun deleteAllPicFileExceptRaw(aiFile: AiFile, context: Context) =
        DeleteAllPicFileExceptRawCoroutine(aiFile, context).invoke()

    suspend fun rebuildAiFileCache(aiFile: AiFile, context: Context) = aiFile.rebuildAiFileCache(context)

    fun rotateAiImage(aiFile: AiFile, context: Context, isClockwise: Boolean, isUpdateCropData: Boolean) =
        aiFile.rotateAiImage(context, isClockwise, isUpdateCropData)

    suspend fun generateThumbnail(aiFile: AiFile, context: Context) = aiFile.generateThumbnail(context)

    suspend fun resizeAiImageWithDefaults(aiFile: AiFile, context: Context, max: Int?): Bitmap =
        aiFile.resizeAiImageWithDefaults(context, max)

    /** The page as shown (filter and signatures drawn), at most w by h. */
    suspend fun loadAiImage(aiFile: AiFile, context: Context, w: Int?, h: Int?): Bitmap =
        aiFile.cropAiImage(context, w, h)

    /** The pages by edit time, oldest first when ascending. */
    @JvmStatic
    fun getFiles(files: List<AiFile>, ascending: Boolean): ArrayList<AiFile> = files.sortedAiFiles(ascending)

    @JvmStatic
    fun sortAiFilesByDate(files: List<AiFile>, ascending: Boolean): ArrayList<AiFile> = files.sortedAiFiles(ascending)

    @JvmStatic
    fun uniqueFileName(folderPath: String, fileName: String): String = getUniqueFileName(folderPath, fileName)

    @JvmStatic
    fun getShareImageName(page: AiFile, document: AiDocument): String = page.getPageImageName(document)
}

/** The page's crop at most max on its longer side (its own size when null). */
suspend fun AiFile.resizeAiImageWithDefaults(context: Context, mMax: Int?): Bitmap =
    resizeAiImage(context, mMax, mMax)

suspend fun generateThumbnail(aiFile: AiFile, context: Context) = aiFile.generateThumbnail(context)

suspend fun restoreAiFileImage(aiFile: AiFile, context: Context) = aiFile.restoreAiFileImage(context)

suspend fun rebuildAiFileCache(aiFile: AiFile, context: Context) = aiFile.rebuildAiFileCache(context)

suspend fun clearAiFileImage(aiFile: AiFile, context: Context) = aiFile.clearAiFileImage(context)

fun rotateAiImage(aiFile: AiFile, context: Context, isClockwise: Boolean, isUpdateCropData: Boolean) =
    aiFile.rotateAiImage(context, isClockwise, isUpdateCropData)

suspend fun cropAiImage(aiFile: AiFile, context: Context, w: Int?, h: Int?): Bitmap = aiFile.cropAiImage(context, w, h)

suspend fun saveEditedBitmap(aiFile: AiFile, context: Context, watermark: WatermarkData?, bitmap: Bitmap?) =
    WatermarkFileTask(aiFile, watermark, context, bitmap).run()

/** The name a page is saved to the gallery under (see getPageImageName). */
fun generateFileName(file: AiFile, document: AiDocument): String = file.getPageImageName(document)

fun uniqueFileName(folderPath: String, fileName: String): String = getUniqueFileName(folderPath, fileName)
