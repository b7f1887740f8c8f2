/*
 * Handles three tools entries, chosen by the action number fixed at construction. Action 0 opens
 * smart erase, then hides its entry and records the click. Action 1 opens file import. Any other
 * value logs use only if the entry is not dimmed, hides the entry and stores its flags. It then
 * hands the launch to the activity's loading controller instead of starting a screen itself.
 */
package app.tools.click

import android.content.Intent
import android.view.View
import analytics.AnalyticsTracker
import app.compat.FeatureTracker as FeatureEntryTracker
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.dratetro.LoadingAnimationController
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity

class ToolsEraseImportDrateTroClick(
    val activity: ToolsActivity,
    val action: Int
) : (View) -> Unit {

    override fun invoke(received: View) {
        when (action) {
            0 -> {
                AnalyticsTracker.logAction("tools", "tools_click_erase")
                val intent = Intent(
                    activity,
                    ToolsSmartEraseActivity::class.java
                )
                intent.putExtra("isFromTools", true)
                activity.startActivity(intent)
                // The hiding and the settings update come after startActivity. That call only
                // queues the new screen, so these steps still run on this activity.
                val view = activity.eraseView
                if (view != null) {
                    view.visibility = View.GONE
                }
                val settings = AppSettings.provider.getInstance(activity)
                settings.markEraseToolClicked()
            }

            1 -> {
                AnalyticsTracker.logAction("tools", "tools_click_importfiles")
                activity.startActivity(
                    Intent(activity, ImportFilesActivity::class.java)
                )
                FeatureEntryTracker.logPage(activity, "importpdf")
            }

            else -> {
                val view = activity.drateTroAlphaView
                // alpha is null when the view is missing. Null never equals 0.5f, so a missing
                // view still counts the click as a use.
                val alpha = if (view != null) {
                    view.alpha
                } else {
                    null
                }
                // A dimmed (half-transparent) entry is not counted as a use
                if (alpha != 0.5f) {
                    AnalyticsTracker.logAction("tools", "tools_click_dratetro")
                    AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_dratetro")
                }
                val drateTroView = activity.drateTroView
                if (drateTroView != null) {
                    drateTroView.visibility = View.GONE
                }
                val settings = AppSettings.provider.getInstance(activity)
                settings.pdfToWordToolClicked = true
                val prefs =
                    PrefsManager.from(settings.context)
                PrefsManager.putBoolean(prefs, "pb_ip2wntts", true)
                val controller = activity.loadingController
                // If loadingController is null, nothing is launched, but the logging, hiding and
                // flags above have already taken effect.
                if (controller != null) {
                    // ToolsLoadingAction(activity, 2) is passed to startCheck as the action to
                    // run. This branch never calls startActivity directly.
                    val launcher = ToolsLoadingAction(activity, 2)
                    LoadingAnimationController.startCheck(controller, launcher)
                }
            }
        }
    }
}
