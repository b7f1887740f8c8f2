/*
 * Handles the result screen's home and add-pages buttons, chosen by mode. Mode 0 returns to
 * MainActivity, and any other mode starts a camera capture for the current document. Each branch
 * logs its own click event, but only for create-new or add-new entries.
 */
package app.dispatch3

import android.content.Intent
import android.view.View
import app.media.DispatchHandler
import app.scan.ScanHelpers
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity

class ResultHomeAddPagesListener(
    val activity: ResultActivity,
    val mode: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                //返回到首页
                val intent = Intent(activity, MainActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task: the
                // activities above it are finished and it receives the intent through onNewIntent
                // instead of being created again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                activity.startActivity(intent)
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_home_click", activity.logSuffix(), "log", "result")
                }
            }

            else -> {
                //扫描新的页面
                if (activity.document != null) {
                    // Skipped when there is no document; the click below is still logged.
                    CameraActivityLogic.Launcher.startCaptureForResult(activity, 601, activity.document!!.documentId)
                }
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_addpages_click", activity.logSuffix(), "log", "result")
                }
            }
        }
    }
}
