/*
 * Converts a log record and its per-picture items to and from a compact JSON string with one- and
 * two-letter keys. toJson nests each LogFileItem as an object in the "o" array, and
 * LogFile.fromJson reads the same keys back, passing each array element to LogFileItem.fromJson.
 * Fields that toJson leaves out, such as false flags, zero sizes or empty names, come back as the
 * class defaults; an empty filterPicPath or filterName returns as null. Parse errors are logged,
 * not thrown.
 */
package app.cache.log

import app.bridge2.ErrorLogger
import app.enums.DocumentType
import org.json.JSONArray
import org.json.JSONObject

class LogFile {
    var id: Int = 0
    var parentId: Long? = null
    var enabled = true
    var type: DocumentType = DocumentType.TYPE_CREATE_NEW
    var mode: Int = 0
    var items: ArrayList<LogFileItem> = arrayListOf()
    /**
     * Defaults to construction time; fromJson keeps that value when key "n" is missing.
     */
    var createdAt: Long = System.currentTimeMillis()

    /**
     * The trailing comment on each field is the key that field uses inside an item's JSON object.
     */
    data class LogFileItem(
        var aiFileName: String = "", // h
        var aiFileRelativePath: String = "", // a
        var rawPicPath: String = "", // b
        var filterPicPath: String? = null, // c
        var isCameraTake: Boolean = false, // i
        var cropPointList: ArrayList<Float>? = null, // d
        var filterName: String? = null, // e
        var rawWidth: Int = 0, // f
        var rawHeight: Int = 0, // g
    ) {
        companion object {
            /**
             * A missing key leaves that field's default. A value of the wrong type makes get*
             * throw, and this method does not catch it; when called from LogFile.fromJson, that
             * catch handles it.
             */
            fun fromJson(jsonObject: JSONObject): LogFileItem {
                val item = LogFileItem()
                if (jsonObject.has("h")) {
                    item.aiFileName = jsonObject.getString("h")
                }
                if (jsonObject.has("a")) {
                    item.aiFileRelativePath = jsonObject.getString("a")
                }
                if (jsonObject.has("b")) {
                    item.rawPicPath = jsonObject.getString("b")
                }
                if (jsonObject.has("c")) {
                    item.filterPicPath = jsonObject.getString("c")
                }
                if (jsonObject.has("i")) {
                    item.isCameraTake = jsonObject.getBoolean("i")
                }
                if (jsonObject.has("e")) {
                    item.filterName = jsonObject.getString("e")
                }
                if (jsonObject.has("f")) {
                    item.rawWidth = jsonObject.getInt("f")
                }
                if (jsonObject.has("g")) {
                    item.rawHeight = jsonObject.getInt("g")
                }
                if (jsonObject.has("d")) {
                    // Points are stored as JSON numbers and narrowed to Float, so 0.25 comes back
                    // as 0.25f.
                    val jsonArray = jsonObject.getJSONArray("d")
                    item.cropPointList = ArrayList(
                        List(jsonArray.length()) { jsonArray.getDouble(it).toFloat() }
                    )
                }
                return item
            }
        }
    }

    fun toJson(): String {
        val jsonObject = JSONObject().apply {
            put("a", id) // id
            // A null parentId omits key "c", which fromJson reads back as null.
            parentId?.let { put("c", it) } // parentId
            // The type is stored by enum constant name, so fromJson's valueOf throws on a name
            // that is no longer a constant.
            put("d", type.name) // type
            put("e", enabled)
            put("m", mode)
            put("n", createdAt)
            val itemsArray = JSONArray()
            items.forEach { logFileItem ->
                itemsArray.put(JSONObject().apply {
                    if (logFileItem.aiFileName.isNotEmpty()) {
                        put("h", logFileItem.aiFileName)
                    }
                    if (logFileItem.aiFileRelativePath.isNotEmpty()) {
                        put("a", logFileItem.aiFileRelativePath)
                    }
                    // Always written, even when empty, unlike the optional keys around it.
                    put("b", logFileItem.rawPicPath) // rawPicPath
                    if (!logFileItem.filterPicPath.isNullOrEmpty()) {
                        put("c", logFileItem.filterPicPath) // filterPicPath
                    }
                    // Only true is written; an absent "i" reads back as false.
                    if (logFileItem.isCameraTake) {
                        put("i", logFileItem.isCameraTake) // isCameraTake
                    }
                    if (!logFileItem.filterName.isNullOrEmpty()) {
                        put("e", logFileItem.filterName) // filterName
                    }
                    // A width or height of 0 or below is omitted and reads back as 0.
                    if (logFileItem.rawWidth > 0) {
                        put("f", logFileItem.rawWidth)
                    }
                    if (logFileItem.rawHeight > 0) {
                        put("g", logFileItem.rawHeight)
                    }
                    // A null list omits "d", while an empty list writes [] and reads back as an
                    // empty list, not null.
                    logFileItem.cropPointList?.let {
                        val cropPointsArray = JSONArray().apply {
                            it.forEach { point -> put(point.toDouble()) }
                        }
                        put("d", cropPointsArray) // cropPointList
                    }
                })
            }
            put("o", itemsArray) // items
        }
        return jsonObject.toString()
    }

    companion object {
        fun fromJson(jsonString: String): LogFile {
            val logFile = LogFile()

            // Empty input returns a record with all defaults and logs nothing.
            if (jsonString.isEmpty()) {
                return logFile
            }

            // On any exception, fields assigned so far are kept. For example, an unknown name in
            // "d" throws after id and parentId are set, so enabled, mode, createdAt and items keep
            // their defaults.
            try {
                val jsonObject = JSONObject(jsonString)

                // 解析基本字段
                logFile.id = jsonObject.optInt("a", 0)

                if (jsonObject.has("c")) {
                    logFile.parentId = jsonObject.getLong("c")
                }

                if (jsonObject.has("d")) {
                    logFile.type = DocumentType.valueOf(jsonObject.getString("d"))
                }

                if (jsonObject.has("e")) {
                    logFile.enabled = jsonObject.getBoolean("e")
                }

                logFile.mode = jsonObject.optInt("m", 0)
                logFile.createdAt = jsonObject.optLong("n", logFile.createdAt)

                // 解析 items 数组
                if (jsonObject.has("o")) {
                    val itemsArray = jsonObject.getJSONArray("o")
                    // Items are assigned only after every element parses, so one malformed item
                    // leaves the list empty.
                    logFile.items = ArrayList(List(itemsArray.length()) { index ->
                        LogFileItem.fromJson(itemsArray.getJSONObject(index))
                    })
                }

            } catch (e: Exception) {
                ErrorLogger.log("lgm_fjs", e)
            }

            return logFile
        }
    }
}
