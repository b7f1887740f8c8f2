/*
 * Keeps running counts of app opens and file views as JSON strings on AppSettings, and sends at
 * most one analytics event of each kind per process. recordFileView updates its own JSON and then
 * calls recordAppOpen, so each view also counts as an open. Both methods first fill an empty
 * AppSettings field from PrefsManager before parsing it, and both treat an ad open count of at
 * most 1 as a new user. Only the view JSON is also written back to PrefsManager. Any failure, such
 * as stored text that is not valid JSON, is printed and swallowed.
 */
package app.files.adapter

import android.content.Context
import app.analytics.AnalyticsTracker
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import org.json.JSONObject

/**
 * Records file usage counters in preferences and triggers analytics events on first occurrence.
 */
object FileUsageTracker {

    /**
     * These flags live only in the object, so they start false again after each process restart
     * and the first call of each kind logs again.
     */
    private var openReported: Boolean = false
    private var viewReported: Boolean = false

    fun recordAppOpen(context: Context) {
        try {
            val appSettings = AppSettings.getInstance(context)
            // An empty field is loaded from "ps_aotr"; if that is empty too, counting starts from
            // a new empty JSONObject.
            if (appSettings.ocrTargetRecord.isEmpty()) {
                appSettings.ocrTargetRecord = PrefsManager.getInstance(appSettings.context)
                    .getString("ps_aotr", "")
            }
            val openStatus = appSettings.ocrTargetRecord

            val jsonObject = if (openStatus.isNotEmpty()) JSONObject(openStatus) else JSONObject()
            val adOpenCount = AppSettings.getInstance(context).getAdOpenCount()
            val appOpenCount = jsonObject.optInt("app_open_count", 0)

            // A stored {"app_open_count":2} becomes 3; a missing key counts as 0, so the first
            // open writes 1.
            jsonObject.put("app_open_count", appOpenCount + 1)
            AppSettings.getInstance(context)
                .setOcrTargetRecord(jsonObject.toString())

            // An ad open count of 0 or 1 gives "new"; 2 or more gives "old".
            val userStatus = if (adOpenCount <= 1) "new" else "old"

            if (!openReported) {
                openReported = true
                AnalyticsTracker.logAction("file_open_rate", "file_app_open_$userStatus")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Increments view counters, fires analytics event only once per process, then records an app open
     */
    fun recordFileView(context: Context) {
        try {
            val prefs = AppSettings.getInstance(context)
            if (prefs.reservedText7.isEmpty()) {
                prefs.reservedText7 = PrefsManager.getInstance(prefs.context).getString("ps_vfr", "")
            }
            val stored = prefs.reservedText7
            val json = if (stored.isNotEmpty()) JSONObject(stored) else JSONObject()
            val isNewUser = AppSettings.getInstance(context).getAdOpenCount() <= 1

            // Update counters
            json.put("is_new", isNewUser)
            // Both counters grow by one on each call, and "is_new" is overwritten each time with
            // the current status.
            json.put("view_file_count", json.optInt("view_file_count", 0) + 1)
            json.put("view_file_all_count", json.optInt("view_file_all_count", 0) + 1)

            // Save updated stats
            val updated = json.toString()
            val settings = AppSettings.getInstance(context)
            settings.reservedText7 = updated
            PrefsManager.getInstance(settings.context).putString("ps_vfr", updated)

            // Report only once per process
            if (!viewReported) {
                viewReported = true
                AnalyticsTracker.logAction(
                    "file_open_rate",
                    "file_view_${if (isNewUser) "new" else "old"}"
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // This sits outside the try, so an open is recorded even when the view update threw.
        recordAppOpen(context)
    }
}
