/*
 * Holds the OCR text and language codes for one file, both detected and manually edited, and turns
 * them into JSON and back. toJson writes the keys that parse reads, so a result survives a round
 * trip. The AiFile extensions read the text, preferring manual text over detected text.
 * applyOcrResult overwrites the detection fields with a new OcrOutput and drops any manual edit.
 */
package app.imagecrop

import ai.folder.AiFile
import app.bridge2.ErrorLogger
import app.ocr.OcrOutput
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

data class OcrResult(
    var detectText: String? = null,
    var detectLanCodeList: ArrayList<String>? = null,
    var manualText: String? = null,
    var manualLanCodeList: ArrayList<String>? = null,
    var isNetOCR: Boolean = false,
    var cropRectList: String = ""
) {
    object OcrResultJson {
        fun parse(json: String): OcrResult? {
            // Empty input gives null. Malformed JSON still returns an OcrResult, filled only as
            // far as parsing got.
            if (json.isEmpty()) return null

            val info = OcrResult()

            try {
                val obj = JSONObject(json)
                // Each key is optional, and a missing key leaves the constructor default, so older
                // or partial JSON still parses.
                if (obj.has("detect_text")) {
                    info.detectText = obj.getString("detect_text")
                }

                if (obj.has("detect_list")) {
                    val list = ArrayList<String>()
                    val array = obj.getJSONArray("detect_list")
                    val len = array.length()
                    for (i in 0 until len) {
                        list.add(array.getString(i))
                    }
                    info.detectLanCodeList = list
                }

                if (obj.has("manual_text")) {
                    info.manualText = obj.getString("manual_text")
                }

                if (obj.has("manual_list")) {
                    val list = ArrayList<String>()
                    val array = obj.getJSONArray("manual_list")
                    val len = array.length()
                    for (i in 0 until len) {
                        list.add(array.getString(i))
                    }
                    info.manualLanCodeList = list
                }

                if (obj.has("is_net_ocr")) {
                    info.isNetOCR = obj.getBoolean("is_net_ocr")
                }

                if (obj.has("crop_rect_list")) {
                    info.cropRectList = obj.getString("crop_rect_list")
                }
            } catch (e: Exception) {
                // Fields set before the failure are kept. For example, a non-array detect_list
                // leaves detectText set and both lists null.
                ErrorLogger.log("bnnwgee", e)
            }
            
            return info
        }

        fun AiFile.getOcrText(): String {
            // Manual text wins. With manualText null the detected text is used, and with neither
            // the result is "".
            return ocrResult?.manualText ?: ocrResult?.detectText ?: ""
        }

        fun AiFile.hasOcrText(): Boolean {
            // Only detected text counts, so a result holding only manual text reports false.
            return ocrResult?.detectText != null
        }

        fun AiFile.applyOcrResult(result: OcrOutput, isNetOcr: Boolean, cropRectList: String) {
            if (ocrResult == null) {
                ocrResult = OcrResult()
            }
            // Language names are lowercased with Locale.ROOT so the codes don't change with the
            // device locale, for example under Turkish casing rules.
            ocrResult?.detectLanCodeList = result.languages.map { it.name.lowercase(Locale.ROOT) }.toCollection(ArrayList())
            ocrResult?.detectText = result.text
            // The old manual edit is cleared so getOcrText shows the new detection.
            // manualLanCodeList is left as it was.
            ocrResult?.manualText = null
            ocrResult?.isNetOCR = isNetOcr
            ocrResult?.cropRectList = cropRectList
        }

        fun toJson(info: OcrResult?): String {
            // A null result becomes "", which parse maps back to null.
            if (info == null) return ""
            val json = JSONObject()
            info.detectText?.let { json.put("detect_text", it) }

            info.detectLanCodeList?.let { list ->
                val array = JSONArray()
                list.forEach { array.put(it) }
                json.put("detect_list", array)
            }

            info.manualText?.let { json.put("manual_text", it) }

            info.manualLanCodeList?.let { list ->
                val array = JSONArray()
                list.forEach { array.put(it) }
                json.put("manual_list", array)
            }

            // Unlike the nullable fields, which are left out when null, these two keys are always
            // written.
            json.put("is_net_ocr", info.isNetOCR)
            json.put("crop_rect_list", info.cropRectList)
            return json.toString()
        }
    }
}
