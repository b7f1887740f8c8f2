package homewatcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears the system's close-system-dialogs broadcast and tells [listener] when its reason is the
 * Home key.
 */
class HomeWatcherReceiver(private val listener: HomeWatcher.OnHomePressedListener) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS && intent.getStringExtra(EXTRA_REASON) == REASON_HOME_KEY) {
            listener.onHomePressed()
        }
    }

    companion object {
        private const val EXTRA_REASON = "reason"
        private const val REASON_HOME_KEY = "homekey"
    }
}
