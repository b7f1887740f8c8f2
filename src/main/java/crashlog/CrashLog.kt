package crashlog

import android.content.Context
import java.io.File

/**
 * Where crash logs are kept for the feedback mail: a "crash" folder in the app's files. The
 * feedback mail attaches its crash.log only when one is there and not empty.
 */
object CrashLog {
    @JvmStatic
    fun getDirectory(context: Context): String = File(context.filesDir, "crash").absolutePath

    /** Makes sure the folder exists, so a log can be written into it. */
    @JvmStatic
    fun prepare(context: Context) {
        File(getDirectory(context)).mkdirs()
    }
}
