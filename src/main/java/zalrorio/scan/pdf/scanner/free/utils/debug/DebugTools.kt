package zalrorio.scan.pdf.scanner.free.utils.debug

import android.app.Activity
import android.util.Log

/** Debug helpers for screens: with debug mode on, names the screen shown in the log. */
object DebugTools {

    fun logScreen(activity: Activity) {
        if (DebugChecks.get(activity).isEnabled()) Log.d("DebugTools", activity.javaClass.name)
    }
}
