/*
 * Timer task that, when it fires, moves a TaskRunnable for the activity onto the activity's UI
 * thread.
 */
package norrelia

import app.tasks3.TaskRunnable
import zalrorio.scan.pdf.scanner.free.ad.ShowingAdAppOpenActivity

import java.util.TimerTask

class AppOpenTimeoutTask(
    val activity: ShowingAdAppOpenActivity
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(TaskRunnable(activity, 11))
    }
}
