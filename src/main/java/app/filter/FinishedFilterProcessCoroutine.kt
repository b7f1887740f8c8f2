/*
 * Finishes the filter edit screen after a successful save: it resets AppConfig, returns resultId
 * under extra "w" with result code 320, then cleans up and finishes.
 */
package app.filter

import android.content.Intent
import app.ai.AppConfig
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterEditActivity

suspend fun finishedFilterProcess(activity: FilterEditActivity, keepResult: Boolean) {
    // The pending flag is set before saving and stays set even when saveResult returns false and
    // the function stops early.
    activity.resultPending = true
    if (!activity.saveResult(keepResult)) {
        return
    }
    AppConfig.getInstance().reset()
    val data = Intent()
    data.putExtra(
        "w",
        activity.resultId
    )
    activity.setResult(
        320, data
    )
    activity.cleanupFilter()
    activity.finish()
}
