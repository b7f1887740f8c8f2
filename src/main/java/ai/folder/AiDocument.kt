/*
 * Models a scanned document made of AiFile pages, with its storage path, timestamps, PDF page
 * settings and several loose numeric and JSON string fields, and converts it to and from a
 * JSONObject. Page order depends on the "vbt" key inside docInfoJsonString: getVbtMode reads it,
 * and getFileListForContext and isFirstOnTop turn it into the flag passed to sortAiFilesByDate.
 * The nested AiDocumentJson writes and reads only paths, names, times, pin time, page settings,
 * the camera flag and the page list, so documentId, documentType, the counters, backup fields,
 * docInfoJsonString and otherJson do not pass through it. equals and hashCode cover every field
 * except isEdited, including the page list.
 */
package ai.folder

import android.content.Context
import app.ai.file.sortAiFilesByDate
import android.app.Activity
import app.bridge2.logError
import app.enums.FirstOnTop
import watermark.WatermarkData
import org.json.JSONArray
import org.json.JSONObject
import pdf.FileEntry
import pdf.FilterOption

/**
 * The defaults give an empty document that AiDocumentJson.fromJson then fills in; pinnedTime stays
 * null unless set, and toJson then leaves the key out.
 */
class AiDocument(
    var documentId: Long = 0,
    var dirPath: String = "",
    var fileName: String = "",
    var displayName: String = "",
    var createTime: Long = 0L,  // create time
    var editTime: Long = 0L,  // last edit time

    var pinnedTime: Long? = null,
    var pdfPageSizeType: FileEntry = FileEntry.A4,
    var pdfPageOrientationType: FilterOption = FilterOption.AUTO,

    var newUser: Int = 0,
    var shared: Int = 0,
    var scanCreate: Int = 0,
    var documentType: String = "",
    var fromCamera: Boolean = false,
) {
    /**
     * The three backup numbers take part in equals, hashCode and toString but are not written by
     * AiDocumentJson.
     */
    var backupLong1: Long = 0L
    var backupLong2: Long = 0L
    var backupLong3: Long = 0L
    /**
     * Read by getVbtMode for the "vbt" key; while it is empty the document is treated as first on
     * top.
     */
    var docInfoJsonString: String = ""
    var backupString3: String = ""
    var otherJson: String = ""
    /**
     * The pages property returns this same list object, so changes made through either name are
     * shared.
     */
    var fileList: ArrayList<AiFile> = arrayListOf()

    /** Set while the document is being changed by a new capture for the erase screen. */
    var isEdited: Boolean = false

    /** The last edit time under the name the page and sort code use. */
    var lastEditTime: Long
        get() = editTime
        set(value) {
            // Writes through to editTime, so lastEditTime and editTime can never differ.
            editTime = value
        }

    /**
     * The pages under the name the repository and share code use.
     */
    val pages: ArrayList<AiFile>
        get() = fileList

    /**
     * Falls back to FIRST_ON_TOP when the string is empty, is not valid JSON, has no "vbt" key, or
     * holds a name FirstOnTop lacks; the last two errors are caught and logged.
     */
    fun getVbtMode(context: Context): FirstOnTop {
        if (docInfoJsonString.length > 0) {
            try {
                val jsonObject = JSONObject(docInfoJsonString)
                if (jsonObject.has("vbt")) {
                    val enumString = jsonObject.getString("vbt")
                    return FirstOnTop.valueOf(enumString)
                }
            } catch (e: Throwable) {
                logError("gafvbt",e)
            }
        }
        return FirstOnTop.FIRST_ON_TOP
    }

    /**
     * Each page in the vbt-mode order goes through AiFile.copy(); the cast relies on map building
     * an ArrayList at runtime.
     */
    fun getFileInfoList(context: Context): ArrayList<AiFile> {
        return getFileListForContext(context).map {
          it.copy()
        } as ArrayList<AiFile>
    }

    /**
     * For dirPath "docs" and fileName "a" this gives "docs/a"; an empty dirPath gives "/a".
     */
    fun getRelativePath(): String {
        return "$dirPath/$fileName"
    }

    /**
     * Same path as getRelativePath, placed under the app's internal files directory.
     */
    fun getFullPath(context: Context): String  {
        return "${context.filesDir}/$dirPath/$fileName"
    }

    /**
     * Best image path of the first file in first-on-top order.
     *
     */
    fun getFirstItemName(activity: Activity): String? {
        // Always sorts first on top, whatever the vbt mode; returns null when there are no pages
        // or the first page has no best image path.
        val firstOrNull = getFileListSorted().firstOrNull()
        return firstOrNull?.getBestImagePath(activity)
    }

    /**
     * 检查文件的 WatermarkData 都是一样的，返回第一个 WatermarkData
     *
     */
    fun getCommonItemType(): WatermarkData? {
        // Returns null for an empty list, when the first page has no watermark data, or when any
        // page fails isSameStyle against it; the loop also checks the first page against itself.
        val firstItem = fileList.firstOrNull()
        if (firstItem != null) {
            val firstWatermarkData = firstItem.getWatermarkData()
            if (firstWatermarkData != null) {
                for (item in fileList) {
                    if (!firstWatermarkData.isSameStyle(item.getWatermarkData())) {
                        return null
                    }
                }
                return firstWatermarkData
            }
        }
        return null
    }

    /**
     * Files in first-on-top order.
     *
     */
    fun getFileListSorted(): ArrayList<AiFile> {
        // The true argument selects first-on-top order.
        return sortAiFilesByDate(fileList, true)
    }

    /**
     * Files in the order set by the document's vbt mode.
     */
    fun getFileListForContext(context: Context): ArrayList<AiFile> {
        // Uses the same test as isFirstOnTop, so both agree for a given docInfoJsonString.
        return sortAiFilesByDate(fileList, (getVbtMode(context) == FirstOnTop.FIRST_ON_TOP))
    }

    fun isFirstOnTop(context: Context): Boolean {
        return getVbtMode(context) == FirstOnTop.FIRST_ON_TOP
    }

    /**
     * For each own page, the first entry in newFileList with the same full path is passed to
     * exportToFile on the own page; unmatched pages are left as they are, and entries not already
     * in fileList are never added.
     */
    fun mergeFileStates(newFileList: ArrayList<AiFile>?) {
        if (newFileList == null) return
        fileList.forEach { aiFile1 ->
            newFileList.find { aiFile2 ->
                aiFile2.getFullPath() == aiFile1.getFullPath()
            }?.let { aiFile ->
                aiFile1.exportToFile(aiFile)
            }
        }
    }

    /**
     * isEdited is left out, so a document under edit still equals its unedited copy.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiDocument) return false

        if (documentId != other.documentId) return false
        if (dirPath != other.dirPath) return false
        if (fileName != other.fileName) return false
        if (displayName != other.displayName) return false
        if (createTime != other.createTime) return false
        if (editTime != other.editTime) return false
        if (pinnedTime != other.pinnedTime) return false
        if (pdfPageSizeType != other.pdfPageSizeType) return false
        if (pdfPageOrientationType != other.pdfPageOrientationType) return false
        if (newUser != other.newUser) return false
        if (shared != other.shared) return false
        if (scanCreate != other.scanCreate) return false
        if (backupLong1 != other.backupLong1) return false
        if (backupLong2 != other.backupLong2) return false
        if (backupLong3 != other.backupLong3) return false
        if (documentType != other.documentType) return false
        if (docInfoJsonString != other.docInfoJsonString) return false
        if (backupString3 != other.backupString3) return false
        if (otherJson != other.otherJson) return false
        // List equality depends on page order and on AiFile.equals.
        if (fileList != other.fileList) return false
        if (fromCamera != other.fromCamera) return false

        return true
    }

    /**
     * Combines the same fields as equals, so equal documents get equal hashes; because the fields
     * are mutable, changing a document kept in a hash set or map key changes its hash.
     */
    override fun hashCode(): Int {
        var result = documentId.hashCode()
        result = 31 * result + dirPath.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + editTime.hashCode()
        // A null pinnedTime contributes 0.
        result = 31 * result + (pinnedTime?.hashCode() ?: 0)
        result = 31 * result + pdfPageSizeType.hashCode()
        result = 31 * result + pdfPageOrientationType.hashCode()
        result = 31 * result + newUser
        result = 31 * result + shared
        result = 31 * result + scanCreate
        result = 31 * result + backupLong1.hashCode()
        result = 31 * result + backupLong2.hashCode()
        result = 31 * result + backupLong3.hashCode()
        result = 31 * result + documentType.hashCode()
        result = 31 * result + docInfoJsonString.hashCode()
        result = 31 * result + backupString3.hashCode()
        result = 31 * result + otherJson.hashCode()
        result = 31 * result + fileList.hashCode()
        result = 31 * result + fromCamera.hashCode()
        return result
    }

    /**
     * Prints editTime under the label lastEditTime, documentType as type and fileList as
     * aiFileList; isEdited is not shown.
     */
    override fun toString(): String {
        val sb = StringBuilder()
            .append("AiDocument(id=").append(documentId)
            .append(", dirPath=").append(dirPath)
            .append(", fileName=").append(fileName)
            .append(", displayName=").append(displayName)
            .append(", createTime=").append(createTime)
            .append(", lastEditTime=").append(editTime)
            .append(", pinnedTime=").append(pinnedTime)
            .append(", pdfPageSizeType=").append(pdfPageSizeType)
            .append(", pdfPageOrientationType=").append(pdfPageOrientationType)
            .append(", newUser=").append(newUser)
            .append(", shared=").append(shared)
            .append(", scanCreate=").append(scanCreate)
            .append(", backupLong1=").append(backupLong1)
            .append(", backupLong2=").append(backupLong2)
            .append(", backupLong3=").append(backupLong3)
            .append(", type=").append(documentType)
            .append(", docInfoJsonString=").append(docInfoJsonString)
            .append(", backupString3=").append(backupString3)
            .append(", otherJson=").append(otherJson)
            .append(", aiFileList=").append(fileList)
            .append(", fromCamera=").append(fromCamera)
            .append(")")
            .toString()
        return sb
    }

    object AiDocumentJson {

        /**
         * One try block wraps every read, so a missing required key or an unknown enum name stops
         * the remaining reads, logs the error and returns a partly filled document with defaults
         * for the rest.
         */
        fun fromJson(jsonObject: JSONObject): AiDocument {
            val aiDocument = AiDocument()
            try {
                aiDocument.dirPath = jsonObject.getString("dir_path")
                aiDocument.fileName = jsonObject.getString("file_name")
                aiDocument.displayName = jsonObject.getString("display_name")
                aiDocument.createTime = jsonObject.getLong("create_time")
                aiDocument.editTime = jsonObject.getLong("edit_time")
                if (jsonObject.has("pinned_time")) {
                    aiDocument.pinnedTime = jsonObject.getLong("pinned_time")
                }
                if (jsonObject.has("from_camera_temp")) {
                    aiDocument.fromCamera = jsonObject.getBoolean("from_camera_temp")
                }
                // A missing file_list keeps the empty default list.
                val jsonArr = jsonObject.optJSONArray("file_list")
                if (jsonArr != null) {
                    val list = ArrayList<AiFile>(jsonArr.length())
                    for (i in 0 until jsonArr.length()) {
                        // Shadows the outer jsonObject; page keys are read from the array element.
                        val jsonObject = jsonArr.getJSONObject(i)
                        val aiFile = AiFile.AiFileJson.fromJson(jsonObject)
                        list.add(aiFile)
                    }
                    aiDocument.fileList = list
                }
                // Read after the page list, so a bad page entry leaves the PDF settings at A4 and
                // AUTO.
                val pdfPageSizeFromFile = jsonObject.getString("page_size")
                aiDocument.pdfPageSizeType = FileEntry.valueOf(pdfPageSizeFromFile)
                val pdfPageOrientationFromFile = jsonObject.getString("orientation")
                aiDocument.pdfPageOrientationType = FilterOption.valueOf(pdfPageOrientationFromFile)
            } catch (e: Throwable) {
               logError("hwrxdds",e)
            }
            return aiDocument
        }

        /**
         * Writes from_camera_temp every time, while fromJson also accepts objects without it.
         */
        fun toJson(item: AiDocument): JSONObject {
            val document = JSONObject()
            document.put("dir_path", item.dirPath)
            document.put("file_name", item.fileName)
            document.put("display_name", item.displayName)
            document.put("create_time", item.createTime)
            document.put("edit_time", item.editTime)
            // Omitted when null, matching the has check in fromJson.
            item.pinnedTime?.let {
                document.put("pinned_time", it)
            }
            // Enums are stored by name so valueOf in fromJson can read them back.
            document.put("page_size", item.pdfPageSizeType.name)
            document.put("orientation", item.pdfPageOrientationType.name)
            document.put("from_camera_temp", item.fromCamera)
            val array = JSONArray()
            for (i in 0 until item.fileList.size) {
                val jsonObject = AiFile.AiFileJson.toJson(item.fileList[i])
                array.put(jsonObject)
            }
            document.put("file_list", array)
            return document
        }
    }
}
