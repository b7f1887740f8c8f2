/*
 * Describes one scanned page: where its image files live under the app's files directory, its edit
 * metadata, and its crop, filter and OCR state. AiFileJson turns the core fields into a JSONObject
 * and back, and fromJson logs a failure and returns a partly filled page rather than throwing.
 * Every image path is built on getDirectory, which joins filesDir, dirPath and fileName. The
 * has*File checks count a file only when it exists with nonzero length, and getPreviewPath and
 * getBestImagePath use them to pick the most processed image on disk, falling back to
 * processingPicPath. coverInfoJson holds one JSON object that removeSayExtra, getWatermarkData and
 * saveWatermarkData each parse, edit and write back, so other keys in it survive their edits.
 */
package ai.folder

import android.content.Context
import androidx.appcompat.app.signature.SignViewModel
import app.bridge2.ErrorLogger
import android.app.Activity
import app.enums.AiFileType
import app.imagecrop.CropData
import app.imagecrop.CropDataHelper
import app.imagecrop.FilterData
import app.imagecrop.FilterDataHelper
import app.imagecrop.OcrResult
import app.ui.MessageFormatter
import app.filter.FilterType
import org.json.JSONObject
import app.text.StringUtils
import watermark.WatermarkData
import java.io.File

/**
 * pageOrder defaults to Int.MAX_VALUE, and a page read by fromJson keeps that value when the read
 * fails at or before the order key.
 */
data class AiFile(
    var id: Long = 0L,
    var dirPath: String = "",
    var fileName: String = "",
    var displayName: String = "",
    var createTime: Long = 0L,
    var lastEditTime: Long = 0L,
    var pageOrder: Int = Int.MAX_VALUE,
    var note: String = "",
    var cropData: CropData? = null,
    var filterData: FilterData? = null,
    var ocrResult: OcrResult? = null,
    var aiFileType: AiFileType = AiFileType.DOC,
    var processingPicPath: String? = null,
    var processingRotateDegree: Int? = null,
    var signViewModel: java.util.ArrayList<SignViewModel>? = null,
    var exampleTag: Int = 0,
    var backupInt2: Int = 0,
    var scanTag: Int = 0,
    var backupLong1: Long = 0L,
    var backupLong2: Long = 0L,
    var backupLong3: Long = 0L,
    var removeFilterName: String = "",
    var coverInfoJson: String = "",
    var backupString4: String = "",
    var otherJson: String = ""
) {

    /**
     * The keys fromJson reads are the ones toJson writes; id, aiFileType, coverInfoJson and the
     * tag and backup fields are not written, so a round trip leaves them at their defaults.
     */
    object AiFileJson {
        fun toJson(aiFile: AiFile): JSONObject {
            val obj = JSONObject()
            obj.put("dir_path", aiFile.dirPath)
            obj.put("file_name", aiFile.fileName)
            obj.put("display_name", aiFile.displayName)
            obj.put("create_time", aiFile.createTime)
            obj.put("edit_time", aiFile.lastEditTime)
            obj.put("order", aiFile.pageOrder)
            obj.put("note", aiFile.note)
            // The key is written only for a non-empty path, so fromJson's has check leaves
            // processingPicPath null for both a null and an empty path.
            if (aiFile.processingPicPath != null && aiFile.processingPicPath!!.isNotEmpty()) {
                obj.put("processing_path", aiFile.processingPicPath)
            }
            obj.put("crop_data", CropDataHelper.toJson(aiFile.cropData))
            obj.put("filter_data", FilterDataHelper.toJson(aiFile.filterData))
            obj.put("ocr_result", OcrResult.OcrResultJson.toJson(aiFile.ocrResult))
            return obj
        }

        fun fromJson(obj: JSONObject): AiFile {
            val aiFile = AiFile()
            // All reads share one try, so the first missing or mistyped key stops the rest: a
            // missing note key, for example, leaves processingPicPath, cropData, filterData and
            // ocrResult at their defaults while the fields read before it keep their values.
            try {
                aiFile.dirPath = obj.getString("dir_path")
                aiFile.fileName = obj.getString("file_name")
                aiFile.displayName = obj.getString("display_name")
                aiFile.createTime = obj.getLong("create_time")
                aiFile.lastEditTime = obj.getLong("edit_time")
                aiFile.pageOrder = obj.getInt("order")
                aiFile.note = obj.getString("note")
                if (obj.has("processing_path")) {
                    aiFile.processingPicPath = obj.getString("processing_path")
                }
                aiFile.cropData = CropDataHelper.fromJson(obj.getString("crop_data"))
                aiFile.filterData = FilterDataHelper.fromJson(obj.getString("filter_data"))
                aiFile.ocrResult = OcrResult.OcrResultJson.parse(obj.getString("ocr_result"))
            } catch (e: Throwable) {
                // Throwable is caught, so the caller always gets an AiFile back and never learns
                // from the return value that parsing stopped early.
                ErrorLogger.log("hwhrde", e)
            }
            return aiFile
        }
    }

    /**
     * Drops the signViewModel list and the say entry from coverInfoJson. An empty coverInfoJson
     * comes back as "{}". If coverInfoJson is not valid JSON, the list is already cleared when the
     * parse throws, the error is logged and coverInfoJson stays as it was.
     */
    fun removeSayExtra() {
        try {
            signViewModel?.clear()
            signViewModel = null
            val obj = if (coverInfoJson.isNotEmpty()) {
                JSONObject(coverInfoJson)
            } else {
                JSONObject()
            }
            if (obj.has("say")) {
                obj.remove("say")
            }
            coverInfoJson = obj.toString()
        } catch (e: Exception) {
            ErrorLogger.log("rsma", e)
        }
    }

    /**
     * Each get*Path helper appends one fixed file name to getDirectory; with dirPath "a" and
     * fileName "b" this gives filesDir + "/a/b/filter.jpg".
     */
    fun getFilterPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/filter.jpg")
        return sb.toString()
    }

    fun getAiFilterPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/ai_filter.jpg")
        return sb.toString()
    }

    fun getHandwritingPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/handwriting.jpg")
        return sb.toString()
    }

    fun getRmWatermarkPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/rm_watermark.jpg")
        return sb.toString()
    }

    fun getSignPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/sign.jpg")
        return sb.toString()
    }

    fun getSignTempPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/sign_temp.png")
        return sb.toString()
    }

    fun getSignTempOldPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/sign_temp_old.png")
        return sb.toString()
    }

    fun getCropPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/crop.jpg")
        return sb.toString()
    }

    /**
     * The page's own folder, so every per-page image sits under filesDir/dirPath/fileName.
     */
    fun getDirectory(context: Context): String {
        val sb = StringBuilder()
        sb.append(context.filesDir.toString())
        sb.append("/")
        sb.append(this.dirPath)
        sb.append("/")
        sb.append(this.fileName)
        return sb.toString()
    }

    fun getRawPath(context: Context): String {
        val sb = StringBuilder()
        sb.append(getDirectory(context))
        sb.append("/raw.jpg")
        return sb.toString()
    }

    /** The page's watermark as [getWatermarkData] reads it. */
    val watermarkData: WatermarkData?
        @JvmName("watermarkDataOrNull") get() = getWatermarkData()

    /**
     * Returns null when coverInfoJson is empty, has no wmd key, or fails to parse; a parse failure
     * is logged first.
     */
    fun getWatermarkData(): WatermarkData? {
        try {
            if (coverInfoJson.isNotEmpty()) {
                val obj = JSONObject(coverInfoJson)
                if (obj.has("wmd")) {
                    return WatermarkData.fromJsonString(obj.getString("wmd"))
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("gwmdja", e)
        }
        return null
    }

    /**
     * The watermark is stored as a JSON string nested under wmd. A null argument or an empty
     * serialised string removes the key, and the other keys in coverInfoJson are kept. On a parse
     * failure the error is logged and coverInfoJson is left unchanged.
     */
    fun saveWatermarkData(data: WatermarkData?) {
        try {
            val obj = if (coverInfoJson.isNotEmpty()) {
                JSONObject(coverInfoJson)
            } else {
                JSONObject()
            }
            val json = if (data != null) WatermarkData.toJsonString(data) else null
            if (json != null && json.isNotEmpty()) {
                obj.put("wmd", json)
            } else if (obj.has("wmd")) {
                obj.remove("wmd")
            }
            coverInfoJson = obj.toString()
        } catch (e: Exception) {
            ErrorLogger.log("swmdja", e)
        }
    }

    /**
     * Checks only that processingPicPath is set; unlike the has*File methods it does not look at
     * the disk.
     */
    fun hasProcessingPic(context: Context): Boolean {
        return processingPicPath != null
    }

    /**
     * Requiring length > 0 makes a zero-byte raw.jpg count as absent, so the path choosers skip
     * it.
     */
    fun hasRawFile(context: Context): Boolean {
        val file = File(MessageFormatter.concat(getDirectory(context), "/raw.jpg"))
        return file.exists() && file.length() > 0
    }

    fun hasCropFile(context: Context): Boolean {
        val file = File(MessageFormatter.concat(getDirectory(context), "/crop.jpg"))
        return file.exists() && file.length() > 0
    }

    fun hasFilterFile(context: Context): Boolean {
        val file = File(MessageFormatter.concat(getDirectory(context), "/filter.jpg"))
        return file.exists() && file.length() > 0
    }

    fun hasAiFilterFile(context: Context): Boolean {
        val file = File(getAiFilterPath(context))
        return file.exists() && file.length() > 0
    }

    fun hasHandwritingFile(context: Context): Boolean {
        val file = File(getHandwritingPath(context))
        return file.exists() && file.length() > 0
    }

    fun hasRmWatermarkFile(context: Context): Boolean {
        val file = File(getRmWatermarkPath(context))
        return file.exists() && file.length() > 0
    }

    fun hasSignFile(context: Context): Boolean {
        val file = File(MessageFormatter.concat(getDirectory(context), "/sign.jpg"))
        return file.exists() && file.length() > 0
    }

    fun hasSignTempFile(context: Context): Boolean {
        val file = File(getSignTempPath(context))
        return file.exists() && file.length() > 0
    }

    /**
     * Only the AI, NO and NO_WATERMARK filters have a stored output here; every other type gives
     * false.
     */
    fun hasFilterOutput(context: Context, type: FilterType): Boolean {
        return when (type) {
            FilterType.AI -> hasAiFilterFile(context)
            FilterType.NO -> hasHandwritingFile(context)
            FilterType.NO_WATERMARK -> hasRmWatermarkFile(context)
            else -> false
        }
    }

    /** True when the server's output of this filter is kept for the page, so it is loaded instead of rendered. */
    fun shouldRefresh(context: Context, type: FilterType): Boolean = hasFilterOutput(context, type)

    /** Forgets what was made from the old picture (filter, OCR text, removed filter) before a retake replaces it. */
    fun resetForRetake() {
        filterData = null
        ocrResult = null
        removeFilterName = ""
    }

    /**
     * Relative to the files directory: unlike getDirectory it has no filesDir prefix.
     */
    fun getFullPath(): String {
        return StringUtils.join(dirPath, "/", fileName)
    }

    /** The same path in the property form most callers read; getFullPath() stays for the others. */
    val fullPath: String
        @JvmName("fullPathValue") get() = getFullPath()


    /**
     * Prefers filter.jpg, then crop.jpg, then raw.jpg, then processingPicPath, and returns "" when
     * none is available. Unlike getBestImagePath it never returns the signed image.
     */
    fun getPreviewPath(context: Context): String {
        if (hasFilterFile(context)) {
            return getFilterPath(context)
        }
        if (hasCropFile(context)) {
            return getCropPath(context)
        }
        return if (hasRawFile(context)) getRawPath(context) else processingPicPath ?: ""
    }

    /** The image a share copies: the same as getBestImagePath. */
    fun getPath(context: Context): String = getBestImagePath(context)

    /**
     * Same fallback chain as getPreviewPath, but sign.jpg comes first; with a zero-byte sign.jpg
     * and a non-empty crop.jpg and no filter.jpg, the crop path is returned.
     */
    fun getBestImagePath(context: Context): String {
        if (hasSignFile(context)) {
            return getSignPath(context)
        }
        if (hasFilterFile(context)) {
            return getFilterPath(context)
        }
        if (hasCropFile(context)) {
            return getCropPath(context)
        }
        if (hasRawFile(context)) {
            return getRawPath(context)
        }
        return processingPicPath ?: ""
    }

    /**
     * Overwrites this page's fields with source's by plain assignment, so cropData, filterData and
     * ocrResult become the same objects as source's. processingPicPath, processingRotateDegree,
     * signViewModel, exampleTag, scanTag, the backup fields and otherJson keep this page's values.
     */
    fun exportToFile(source: AiFile) {
        id = source.id
        dirPath = source.dirPath
        fileName = source.fileName
        displayName = source.displayName
        createTime = source.createTime
        lastEditTime = source.lastEditTime
        pageOrder = source.pageOrder
        note = source.note
        cropData = source.cropData
        filterData = source.filterData
        ocrResult = source.ocrResult
        aiFileType = source.aiFileType
        removeFilterName = source.removeFilterName
        coverInfoJson = source.coverInfoJson
    }

    /**
     * Tests the same condition as isExample: exampleTag equal to 1.
     */
    fun isOding(): Boolean {
        return exampleTag == 1
    }

    fun isExample(): Boolean {
        return exampleTag == 1
    }

    /** The reporters' name for [isExample]. */
    fun isSample(): Boolean = isExample()

    /**
     * True only when a removed-filter name is recorded, it equals name, and a non-empty filter.jpg
     * exists for the page.
     */
    fun matchesRemoveFilterName(activity: Activity, name: String): Boolean {
        if (removeFilterName.isNotEmpty() && removeFilterName == name && hasFilterFile(activity)) {
            return true
        }
        return false
    }

    /**
     * Builds a new AiFile with fresh filter and OCR objects. cropData goes through its own copy().
     * signViewModel, scanTag, the backup fields and otherJson take their constructor defaults, and
     * exampleTag is set to 0, so a copy of an example page is not an example.
     */
    fun deepCopy(): AiFile {
        val id = this.id
        val dirPath = this.dirPath
        val fileName = this.fileName
        val displayName = this.displayName
        val createTime = this.createTime
        val lastEditTime = this.lastEditTime
        val pageOrder = this.pageOrder
        val note = this.note
        val cropData = this.cropData?.copy()
        val sourceFilter = this.filterData
        var filterCopy: FilterData? = null
        if (sourceFilter != null) {
            val filterData = FilterData()
            filterData.groupFilterType = sourceFilter.groupFilterType
            // Only non-null adjust values are carried over, so a key mapped to null is absent in
            // the copy.
            for (adjustType in sourceFilter.adjustParams.keys) {
                val adjustValue = sourceFilter.adjustParams[adjustType]
                if (adjustValue != null) {
                    filterData.adjustParams[adjustType] = adjustValue
                }
            }
            filterCopy = filterData
        }
        val aiFilterData = filterCopy
        val ocrResult = this.ocrResult
        var ocrCopy: OcrResult? = null
        if (ocrResult != null) {
            // cropRectList is passed as the same reference, so both OcrResults share that list,
            // while the language code lists below are copied into new ArrayLists.
            val newOcrResult = OcrResult(
                detectText = ocrResult.detectText,
                manualText = ocrResult.manualText,
                isNetOCR = ocrResult.isNetOCR,
                cropRectList = ocrResult.cropRectList
            )
            val sourceDetectLanCodeList = ocrResult.detectLanCodeList
            if (sourceDetectLanCodeList != null) {
                val detectLanCodeList = ArrayList<String>(sourceDetectLanCodeList.size)
                detectLanCodeList.addAll(sourceDetectLanCodeList)
                newOcrResult.detectLanCodeList = detectLanCodeList
            }
            val sourceManualLanCodeList = ocrResult.manualLanCodeList
            if (sourceManualLanCodeList != null) {
                val manualLanCodeList = ArrayList<String>(sourceManualLanCodeList.size)
                manualLanCodeList.addAll(sourceManualLanCodeList)
                newOcrResult.manualLanCodeList = manualLanCodeList
            }
            ocrCopy = newOcrResult
        }
        return AiFile(
            id,
            dirPath,
            fileName,
            displayName,
            createTime,
            lastEditTime,
            pageOrder,
            note,
            cropData,
            aiFilterData,
            ocrCopy,
            this.aiFileType,
            this.processingPicPath,
            this.processingRotateDegree,
            exampleTag = 0,
            removeFilterName = this.removeFilterName,
            coverInfoJson = this.coverInfoJson
        )
    }
}
