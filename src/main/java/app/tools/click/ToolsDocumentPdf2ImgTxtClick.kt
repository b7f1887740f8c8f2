/*
 * Sends a click on one of three tools-screen entries to its screen, based on the action number
 * fixed when the handler is built. Action 0 starts document creation inside the tools activity, 1
 * opens PDF selection, and any other value opens the text-sharing screen. The class is itself a
 * (View) -> Unit, so it can be set as a click handler. The clicked view is ignored, and all state
 * it changes lives on the given ToolsActivity or in shared settings.
 */
package app.tools.click

import android.content.Intent
import android.view.View
import analytics.AnalyticsTracker
import app.compat.FeatureTracker as FeatureEntryTracker
import app.enums.DocumentType
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.misc.MiscUtils
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareTxtActivity
import zalrorio.scan.pdf.scanner.free.utils.getOcrSource

class ToolsDocumentPdf2ImgTxtClick(
    val activity: ToolsActivity,
    val action: Int
) : (View) -> Unit {

    override fun invoke(received: View) {
        when (action) {
            0 -> {
                // lastState is written before setCreateType and startCreate, so it is already set
                // when the create flow starts.
                MiscUtils.lastState = 4
                activity.setCreateType(DocumentType.TYPE_CREATE_NEW.value)
                activity.startCreate()
                AnalyticsTracker.logAction("tools", "tools_click_documents")
            }

            1 -> {
                AnalyticsTracker.logAction("tools", "tools_click_pdf2img")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_pdf2img")
                val settings = AppSettings.provider.getInstance(activity)
                // The settings flag and the preference key are both set to true before the entry's
                // view is hidden and the selection screen opens.
                settings.pdfToImageToolClicked = true
                val prefs =
                    PrefsManager.from(settings.context)
                PrefsManager.putBoolean(prefs, "pb_ip2intts", true)
                val view = activity.pdf2ImgView
                // If pdf2ImgView is null, only the hiding is skipped; the screen still opens.
                if (view != null) {
                    view.visibility = View.GONE
                }
                val intent =
                    Intent(activity, ToolsPDFSelectActivity::class.java)
                intent.putExtra("isFromTools", true)
                activity.startActivity(intent)
                FeatureEntryTracker.logPage(activity, "pdf2img")
            }

            else -> {
                AnalyticsTracker.logAction("tools", "tools_click_txt")
                // For example, if getOcrSource returns "x", the label is
                // "ocr_click_from_x_tools_sharetxt".
                val label = "ocr_click_from_" + getOcrSource(activity) + "_tools_sharetxt"
                AnalyticsTracker.logAction("ocrresult", label)
                activity.startActivity(
                    Intent(activity, ToolsShareTxtActivity::class.java)
                )
            }
        }
    }
}
