package zalrorio.scan.pdf.scanner.free.ad

import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import norrelia.AppOpenRetryTask
import norrelia.AppOpenTimeoutTask
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import java.util.Timer

/**
 * Covers the app while the app-open ad finishes loading: it checks the ad every so often and
 * closes once the ad is ready for the screen below, or when the remote config's longest load
 * time has passed.
 */
class ShowingAdAppOpenActivity : AppCompatActivity() {

    private val timer = Timer()
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        timer.schedule(AppOpenTimeoutTask(this), RemoteConfig.getInstance().getOpenAdLoadTimeMax(this))
        timer.schedule(AppOpenRetryTask(this), RETRY_INTERVAL, RETRY_INTERVAL)
    }

    /** Stops waiting and closes; later calls do nothing. */
    fun finishShowing() {
        if (finished) return
        finished = true
        timer.cancel()
        finish()
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    companion object {
        private const val RETRY_INTERVAL = 300L

        /** One check on the main thread: once the app-open ad is ready, the wait ends. */
        @JvmStatic
        fun runDelayedTask(activity: ShowingAdAppOpenActivity) {
            if (!activity.finished && BackAppOpenAdHelper.INSTANCE.isReadyToShow(activity)) {
                activity.finishShowing()
            }
        }
    }
}
