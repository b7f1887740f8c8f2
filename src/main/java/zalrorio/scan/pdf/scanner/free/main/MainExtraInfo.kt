/*
 * Holds three display options read from a JSON string. The parser always returns an object,
 * falling back to default values when the input is empty or malformed.
 */
package zalrorio.scan.pdf.scanner.free.main

import app.bridge2.ErrorLogger
import org.json.JSONObject

data class MainExtraInfo(
    var thirdStyle: String = "",
    val isShowRemoveAdDia: Boolean = false,
    val isRemoveAdClose: Boolean = false
) {
    object MainExtraInfoParser {

        @JvmStatic
        fun parse(extraInfo: String): MainExtraInfo {
            // An empty string returns the defaults without parsing and without logging an error.
            if (extraInfo.isEmpty()) {
                return MainExtraInfo()
            }

            return try {
                val json = JSONObject(extraInfo)
                // Missing keys take their defaults, so {"thirdStyle":"a"} gives thirdStyle "a" and
                // both flags false.
                val thirdStyle = json.optString("thirdStyle", "")
                val isShowRemoveAdDia = json.optBoolean("isShowRemoveAdDia", false)
                val isRemoveAdClose = json.optBoolean("isRemoveAdClose", false)
                MainExtraInfo(thirdStyle, isShowRemoveAdDia, isRemoveAdClose)
            } catch (e: Exception) {
                ErrorLogger.logError("fhst", e)
                MainExtraInfo()
            }

        }

    }
}
