/*
 * Each branch does its own work first and then logs. The watermark branch passes the document id
 * under "b" and 1 under "a" to WatermarkActivity with request code 601, then records analytics and
 * the "wm" tool use. The save branch leaves all saving to ResultActivity.saveFile.
 */
package app.dispatch3

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsTracker
import app.media.DispatchHandler
import app.scan.ScanHelpers
import app.usage.ToolUsageRecorder
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity

/**
 * Click handler on the result screen: mode `0` opens the watermark editor,
 * any other mode saves the file.
 */
class ResultWatermarkSaveListener(
    val activity: ResultActivity,
    val mode: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                //添加水印
                if (activity.document != null) {
                    // The editor opens only with a document; the analytics, the click log and the
                    // tool record below run even without one.
                    val intent = Intent(activity, WatermarkActivity::class.java)
                    intent.putExtra("b", activity.document!!.documentId)
                    intent.putExtra("a", 1)
                    activity.startActivityForResult(intent, 601)
                }
                AnalyticsTracker.logAction("watermark_preview", "wtmk_preview_click_from_result")
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_wtmk")
                }
                // Same entry-type condition as the core feature action above, checked a second
                // time for the click log.
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_watermark_click", activity.logSuffix(), "log", "result")
                }
                ToolUsageRecorder.openTool(activity, "wm")
            }

            else -> {
                //保存文件
                activity.saveFile()
                // Runs after saveFile returns and only for create-new or add-new entries, so other
                // entry types save without this log.
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_savefile_click", activity.logSuffix(), "log", "result")
                }
            }
        }
    }
}
