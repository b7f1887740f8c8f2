package helper

import android.app.Activity
import android.widget.Toast
import zalrorio.scan.pdf.scanner.free.R

/** Tells the user that a new version is out; [release] takes the message away with the screen. */
class UpgradeNotifier {
    fun show(activity: Activity) {
        if (activity.isFinishing) return
        release(activity)
        current = Toast.makeText(activity, R.string.update_available, Toast.LENGTH_LONG).also { it.show() }
    }

    fun release(activity: Activity) {
        current?.cancel()
        current = null
    }

    companion object {
        private var current: Toast? = null
    }
}
