/*
 * Handles a tools-screen click for one of three entries, chosen by kind: 0 opens watermark
 * editing, 1 starts an ID or passport capture, and any other value opens word-edit selection. Each
 * branch logs its analytics events and returns Unit. The click argument is never read.
 */
package app.tools.click

import android.content.Intent
import app.analytics.AnalyticsTracker
import app.capture.CaptureState
import app.compat.FeatureUsage
import app.enums.DocumentType
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditWatermarkActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsWordEditSelectActivity

class ToolsClickHandler(
    val activity: ToolsActivity,
    val kind: Int,
) : Function1<Any, Any> {

    override fun invoke(arg: Any): Any {
        when (kind) {
            0 -> {
                activity.startActivity(Intent(activity, ToolsEditWatermarkActivity::class.java))
                AnalyticsTracker.logEvent("tools", "tools_click_watermark")
                AnalyticsTracker.logEvent("corefeature_use", "feature_entry_click_wtmk")
                FeatureUsage.markUsed(activity, "wm")
                return Unit
            }
            1 -> {
                // The entry type and the create type are both set before startCapture, so they are
                // already in place when capture begins.
                CaptureState.entryType = 6
                activity.setCreateType(DocumentType.TYPE_CREATE_NEW_ID_PASSPORT.id)
                activity.startCapture()
                AnalyticsTracker.logEvent("tools", "tools_click_passport")
                return Unit
            }
            else -> {
                AnalyticsTracker.logEvent("tools", "tools_click_editword")
                AnalyticsTracker.logEvent("corefeature_use", "feature_entry_click_editword")
                val settings = AppSettings.getInstance(activity)
                // Word-edit use is recorded twice: on the settings object and as a boolean
                // preference stored under pb_isuwdet_148 through PrefsManager.
                settings.isWordEditUsed = true
                PrefsManager.getInstance(settings.context).putBoolean("pb_isuwdet_148", true)
                val intent = Intent(activity, ToolsWordEditSelectActivity::class.java)
                // Marks the launch as coming from the tools screen.
                intent.putExtra("isFromTools", true)
                activity.startActivity(intent)
                return Unit
            }
        }
    }
}
