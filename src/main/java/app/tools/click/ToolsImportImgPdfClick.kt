/*
 * Handles three tools entries, chosen by the action number fixed at construction. Action 0 closes
 * the tools activity. Action 1 resets shared document state and opens the picture picker for a new
 * document, with its result returned to the tools activity. Any other value opens the PDF-sharing
 * screen.
 */
package app.tools.click

import android.content.Intent
import android.view.View
import analytics.AnalyticsTracker
import app.enums.DocumentType
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.fileutil.PrefsManager
import app.limit.PremiumState
import app.ai.AiDocumentStore
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFActivity

class ToolsImportImgPdfClick(
    val activity: ToolsActivity,
    val action: Int
) : (View) -> Unit {

    override fun invoke(received: View) {
        when (action) {
            0 -> {
                // Action 0 only finishes the activity and logs no event.
                activity.finish()
            }

            1 -> {
                AnalyticsTracker.logAction("tools", "tools_click_importimg")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_importimg")
                val view = activity.importImgView
                if (view != null) {
                    view.visibility = View.GONE
                }
                val settings = AppSettings.provider.getInstance(activity)
                settings.importImageToolClicked = true
                val prefs =
                    PrefsManager.from(settings.context)
                PrefsManager.putBoolean(prefs, "pb_iimntts", true)

                val fileDataRepo = FileDataRepo.getInstance(activity)
                // The root folder id and the create type value are read at click time and sent to
                // the picker as extras.
                val rootId = fileDataRepo.rootFolder.id

                val createType = DocumentType.TYPE_CREATE_NEW

                // The shared premiumUnlocked flag and the AI document store are reset before the
                // picker opens, so they hold no values from an earlier flow when it starts.
                PremiumState.premiumUnlocked = false
                AiDocumentStore.getInstance(activity).clearDocument(activity)
                val intent =
                    Intent(activity, PickPictureActivity::class.java)
                intent.putExtra("xgderr", 1)
                intent.putExtra("gwer", createType.value)
                intent.putExtra("wgwrg", rootId)
                intent.putExtra("rgecale", false)
                // Request code 1 identifies this launch when its result comes back to
                // ToolsActivity.
                activity.startActivityForResult(intent, 1)
            }

            else -> {
                AnalyticsTracker.logAction("tools", "tools_click_pdf")
                val intent =
                    Intent(activity, ToolsSharePDFActivity::class.java)
                // isMainTools is set to false for this entry.
                intent.putExtra("isMainTools", false)
                activity.startActivity(intent)
            }
        }
    }
}
