package util

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.utils.removeExtension
import java.io.File

/**
 * Helpers of the reader screens: file names as shown, the last toast (so that a closing screen
 * can take it away) and whether the user has premium (as RemoteConfig answers it).
 */
object AppUtils {
    @JvmStatic
    var lastToast: Toast? = null

    /** The file name without its extension: "report.pdf" shows as "report". */
    @JvmStatic
    fun getDisplayName(fileName: String): String = removeExtension(fileName)

    /** The last part of a path: "/a/b/report.pdf" gives "report.pdf". */
    @JvmStatic
    fun getFileName(path: String): String = File(path).name

    /**
     * Shows text as a toast of duration (0 short, 1 long); position 2 puts it at the screen's
     * centre, any other at the bottom. It becomes lastToast.
     */
    @JvmStatic
    fun showToast(context: Context, text: String, duration: Int, position: Int) {
        lastToast?.cancel()
        val toast = Toast.makeText(context, text, if (duration == 1) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        if (position == 2) {
            toast.setGravity(Gravity.CENTER, 0, 0)
        }
        toast.show()
        lastToast = toast
    }

    @JvmStatic
    fun isPremium(context: Context): Boolean = RemoteConfig.isPremium(context)
}
