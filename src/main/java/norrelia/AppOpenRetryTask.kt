/*
 * Timer task that, when it fires, posts a DispatchTask for the activity onto that activity's UI
 * thread.
 */
package norrelia

import app.dispatch6.DispatchTask
import zalrorio.scan.pdf.scanner.free.ad.ShowingAdAppOpenActivity

import java.util.TimerTask

class AppOpenRetryTask(
    val activity: ShowingAdAppOpenActivity
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(DispatchTask(activity, 23))
    }
}
