/*
 * Runs one of two click actions chosen by the constructor mode. One launches the background eraser
 * screen for a given file. The other routes a view click either to the next step or to the adjust
 * panel. Both branches return Unit, so the handler fits a generic Function1 callback slot.
 */
package app.filter

import app.analytics.AnalyticsTracker
import android.content.Intent
import android.view.View
import app.enums.CaptureType
import java.io.Serializable
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity

/**
 * Mode 0 opens the eraser for a file; any other mode handles the right/adjust button click.
 */
class FilterClickHandler(
    private val activity: FilterActivity,
    private val mode: Int
) : Function1<Any?, Any> {
    override fun invoke(arg: Any?): Any {
        when (mode) {
            0 -> {
                // In mode 0 the caller must pass an AiFile; any other argument makes this cast
                // throw ClassCastException.
                val file = arg as AiFile
                AnalyticsTracker.logAction("erase", "erase_click_from_doc")
                // The eraser opens the page's filtered picture, just written by CreateTempFilterBitmapLambda.
                val cachePath = file.getFilterPath(activity)
                val intent = Intent(activity, RemoveBgActivity::class.java)
                intent.putExtra("el_adi", null as Serializable?)
                intent.putExtra("ei_ft", 204)
                intent.putExtra("el_afi", null as Serializable?)
                intent.putExtra("el_afph", cachePath)
                // The eraser is started for a result, so its outcome comes back to this activity's
                // onActivityResult under request code 64.
                activity.startActivityForResult(intent, 64)
                return Unit
            }
            else -> {
                arg as View
                // Clicks do nothing while the activity is processing or has a pending task, so a
                // repeated tap cannot start a step over an unfinished one.
                if (!activity.isProcessing && !activity.hasPendingTask(true)) {
                    val docType = activity.documentType
                    val captureType = docType?.captureType
                    val captureTypeId = CaptureType.ID_CARD
                    val analyticsManager = activity.filterTracker
                    // Advancing needs a capture type other than ID_CARD and adjustOnly false. A
                    // null documentType gives a null captureType, which differs from ID_CARD, so
                    // that case advances.
                    if (captureType != captureTypeId && !activity.adjustOnly) {
                        activity.goNext(true)
                        analyticsManager.log("filter_right_click")
                    } else {
                        activity.showAdjust()
                        analyticsManager.log("filter_adjust_click")
                    }
                }
                return Unit
            }
        }
    }
}
