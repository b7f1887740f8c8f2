package helper

import android.content.Context
import android.widget.Toast
import app.fileutil.LanguageUtil

/**
 * The main screen's app helpers: the language in use, the new-user funnel events, and the toast
 * a screen has up, which a full-screen ad cancels before it shows.
 */
object AppUtils {
    @JvmField
    var toast: Toast? = null

    @JvmStatic
    fun getLanguage(context: Context): String = LanguageUtil.getLanguage(context)

    @JvmStatic
    fun logNewUserEvent(context: Context, vararg events: String) =
        zalrorio.scan.pdf.scanner.free.utils.logNewUserEvent(context, *events)
}
