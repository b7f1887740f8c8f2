/*
 * Handles three tools entries, chosen by the action number fixed at construction. Action 0 opens
 * file merging and logs four events. Action 1 hides the OCR entry, records the click and starts
 * OCR document creation inside the tools activity. It then logs whether the source is cloud or
 * local. Any other value stores the doodle flags and opens the doodle PDF selection screen.
 */
package app.tools.click

import android.content.Intent
import android.view.View
import analytics.AnalyticsTracker
import app.compat.FeatureTracker as FeatureEntryTracker
import app.enums.DocumentType
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.media.DispatchHandler
import app.misc.MiscUtils
import app.ocr2.FeedbackUi
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.doodle.ToolsPDFDoodleSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity

class ToolsMergeOcrDoodleClick(
    val activity: ToolsActivity,
    val action: Int
) : (View) -> Unit {

    override fun invoke(received: View) {
        when (action) {
            0 -> {
                // The merge screen is started first, and all logging follows it.
                ToolsMergeFilesActivity.Companion.start(activity)
                AnalyticsTracker.logAction("tools", "tools_click_merge")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_merge")
                AnalyticsTracker.logAction("merge", "merge_click_from_tools")
                FeatureEntryTracker.logPage(activity, "merge")
            }

            1 -> {
                // The entry is hidden and marked before lastState and the create type are set.
                // Those two values must be in place before startCreate runs.
                val view = activity.ocrView
                if (view != null) {
                    view.visibility = View.GONE
                }
                val settings = AppSettings.provider.getInstance(activity)
                settings.markOcrToolClicked()
                MiscUtils.lastState = 7
                activity.setCreateType(DocumentType.TYPE_CREATE_NEW_OCR.value)
                activity.startCreate()
                AnalyticsTracker.logAction("tools", "tools_click_ocr")
                // The source is "cloud" when FeedbackUi.canShowFeedback returns true, otherwise
                // "local". For example, with "cloud", logConcat3 receives "ocr_click_from_",
                // "cloud" and "_tools_extract", followed by "log" and "ocrresult".
                val source = if (FeedbackUi.canShowFeedback(activity)) {
                    "cloud"
                } else {
                    "local"
                }
                DispatchHandler.logConcat3(
                    "ocr_click_from_",
                    source,
                    "_tools_extract",
                    "log",
                    "ocrresult"
                )
            }

            else -> {
                AnalyticsTracker.logAction("tools", "tools_click_doodle")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_doodle")
                val settings = AppSettings.provider.getInstance(activity)
                // The doodle entry stores its settings flag and preference key before opening the
                // screen. Its view is not hidden here.
                settings.doodleToolClicked = true
                val prefs =
                    PrefsManager.from(settings.context)
                PrefsManager.putBoolean(prefs, "pb_idodntts", true)
                val intent = Intent(
                    activity,
                    ToolsPDFDoodleSelectActivity::class.java
                )
                intent.putExtra("isFromTools", true)
                activity.startActivity(intent)
                FeatureEntryTracker.logPage(activity, "doodle")
            }
        }
    }
}
