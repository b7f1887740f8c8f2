package billing

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import java.util.Locale

/**
 * The count-down of an offer page: counts [remainingMillis] down each second, shows the time left
 * as mm:ss in [view] (when it is a text view) and calls [onEnd] once a count-down reaches zero.
 */
class CountDownHelper(val activity: Activity, val view: View, val onEnd: () -> Unit) {

    var remainingMillis: Long = 0L

    var isCounting: Boolean = false

    /** The recall page's name for [isCounting]. */
    var running: Boolean
        get() = isCounting
        set(value) {
            isCounting = value
        }

    var timer: CountDownTimer? = null

    /** Starts (or restarts) counting down from [millis]. */
    fun start(millis: Long = remainingMillis) {
        timer?.cancel()
        remainingMillis = millis
        showRemaining(millis)
        // Nothing to count: a zero count-down shows 00:00 and never ends the page.
        if (millis <= 0L) {
            isCounting = false
            return
        }
        isCounting = true
        timer = object : CountDownTimer(millis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                showRemaining(millisUntilFinished)
            }

            override fun onFinish() {
                remainingMillis = 0L
                isCounting = false
                showRemaining(0L)
                if (!activity.isFinishing) onEnd()
            }
        }.start()
    }

    /** Shows [millis] as minutes and seconds without counting. */
    fun showRemaining(millis: Long) {
        val seconds = (millis + 999L) / 1000L
        (view as? TextView)?.text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
