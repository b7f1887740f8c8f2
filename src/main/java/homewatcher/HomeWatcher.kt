package homewatcher

import android.content.Context

/**
 * Holds the receiver that tells the main screen of a press on the Home key: the screen registers
 * [receiver] on [context] for the system's close-system-dialogs broadcast and unregisters it when
 * it is destroyed.
 */
class HomeWatcher(val context: Context?) {
    var receiver: HomeWatcherReceiver? = null

    interface OnHomePressedListener {
        fun onHomePressed()
    }
}
