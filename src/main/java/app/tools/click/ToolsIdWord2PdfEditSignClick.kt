/*
 * Handles four tools entries, chosen by the action number fixed at construction. Action 0 starts
 * ID-card creation inside the tools activity. Action 1 opens Word-to-PDF along one of two paths,
 * depending on DynamicLoadRegistry.isLoaded. Action 2 opens PDF text editing. Any other value
 * opens the signature editor. Entries 1 and 2 also store a settings flag and a preference key, so
 * the click is remembered.
 */
package app.tools.click

import android.content.Intent
import android.view.View
import analytics.AnalyticsTracker
import callback.ToolsResultCallback
import app.compat.FeatureTracker as FeatureEntryTracker
import app.enums.DocumentType
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import fragment.ResultListenerFunction
import app.misc.MiscUtils
import app.dratetro.DynamicLoadRegistry
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditSignatureActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsPDFEditTextSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity

class ToolsIdWord2PdfEditSignClick(
    val activity: ToolsActivity,
    val action: Int
) : (View) -> Unit {

    override fun invoke(received: View) {
        when (action) {
            0 -> {
                // This uses the same order as the plain document entry (lastState, then the create
                // type, then startCreate), with a different type value.
                MiscUtils.lastState = 5
                activity.setCreateType(DocumentType.TYPE_CREATE_NEW_ID_SINGLE.value)
                activity.startCreate()
                AnalyticsTracker.logAction("tools", "tools_click_idcard")
            }

            1 -> {
                AnalyticsTracker.logAction("tools", "tools_click_word2pdf")
                val view = activity.word2PdfView
                if (view != null) {
                    view.visibility = View.GONE
                }
                // When isLoaded is true, the intent from createIntentWithDefaults goes through
                // permissionLauncher, so its result is delivered back to this activity. Otherwise
                // the Word selection screen opens directly with startActivity.
                val loaded = DynamicLoadRegistry.isLoaded(activity)
                if (loaded) {
                    val callback = ToolsResultCallback(activity, 12)
                    val intent = SubscribeBaseActivity.Launcher.createIntentWithDefaults(
                        activity,
                        12,
                        "word2pdf",
                        24
                    )
                    // resultListener is assigned before launch, so it is in place when the result
                    // returns. It wraps a ToolsResultCallback built with 12, the same number
                    // passed to createIntentWithDefaults.
                    activity.resultListener = ResultListenerFunction(callback, 15)
                    activity.permissionLauncher.launch(intent)
                } else {
                    activity.startActivity(
                        Intent(activity, ToolsWordSelectActivity::class.java).putExtra(
                            "isFromTools",
                            true
                        )
                    )
                }
                // The flags are stored after the if/else, so they are set on both paths.
                val settings = AppSettings.provider.getInstance(activity)
                settings.wordToPdfToolClicked = true
                val prefs =
                    PrefsManager.from(settings.context)
                PrefsManager.putBoolean(prefs, "pb_iw2pntts", true)
                FeatureEntryTracker.logPage(activity, "word2pdf")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_word2pdf")
            }

            2 -> {
                AnalyticsTracker.logAction("tools", "tools_click_editpdf")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_editpdf")
                val settings = AppSettings.provider.getInstance(activity)
                settings.editPdfToolClicked = true
                val prefs =
                    PrefsManager.from(settings.context)
                PrefsManager.putBoolean(prefs, "pb_isupdet", true)
                activity.startActivity(
                    Intent(activity, ToolsPDFEditTextSelectActivity::class.java)
                        .putExtra("isFromTools", true)
                )
            }

            else -> {
                AnalyticsTracker.logAction("tools", "tools_click_signature")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sign")
                val intent = Intent(
                    activity,
                    ToolsEditSignatureActivity::class.java
                )
                // Unlike the other entries, this one passes "is_fm" as false and does not pass
                // "isFromTools".
                intent.putExtra("is_fm", false)
                activity.startActivity(intent)
                FeatureEntryTracker.logPage(activity, "sign")
            }
        }
    }
}
