/*
 * Holds a saved editing position and rebuilds it from JSON with short keys. Parsing never throws:
 * it logs the error and returns whatever fields were filled before the failure.
 */
package app.restore

import ai.folder.AiDocument
import app.bridge2.ErrorLogger
import app.enums.DocumentType
import org.json.JSONObject

class RestoreState {
    var pageCount: Int = 0
    var startId: Long? = null
    var endId: Long? = null
    var autoCrop: Boolean = true
    var documentType: DocumentType = DocumentType.TYPE_CREATE_NEW
    var settings: AiDocument = AiDocument()

    companion object {
        private const val KEY_PAGE_COUNT = "a"
        private const val KEY_START_ID = "b"
        private const val KEY_END_ID = "c"
        private const val KEY_DOC_TYPE = "d"
        private const val KEY_SETTINGS = "e"
        private const val KEY_AUTO_CROP = "f"

        fun fromJson(json: String): RestoreState {
            val state = RestoreState()
            // Empty input returns the defaults: page count 0, no ids, autoCrop true and
            // TYPE_CREATE_NEW.
            if (json.isEmpty()) return state
            try {
                val root = JSONObject(json)
                // Page count, type and settings are required and throw if missing, while the ids
                // and autoCrop are read only when present. For {"a":2}, the page count becomes 2,
                // the missing type throws, and every other field stays at its default.
                state.pageCount = root.getInt(KEY_PAGE_COUNT)
                if (root.has(KEY_START_ID)) state.startId = root.getLong(KEY_START_ID)
                if (root.has(KEY_END_ID)) state.endId = root.getLong(KEY_END_ID)
                state.documentType = DocumentType.valueOf(root.getString(KEY_DOC_TYPE))
                state.settings = AiDocument.AiDocumentJson.fromJson(root.getJSONObject(KEY_SETTINGS))
                if (root.has(KEY_AUTO_CROP)) state.autoCrop = root.getBoolean(KEY_AUTO_CROP)
            } catch (e: Exception) {
                ErrorLogger.logError("h4tjjj", e)
            }
            return state
        }
    }
}
