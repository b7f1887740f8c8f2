package language

import android.content.Context
import app.fileutil.LanguageUtil
import java.util.Locale

/** The app's language as a locale, for showing its name. */
object LanguageUtils {
    @JvmStatic
    fun getCurrentLanguage(context: Context): Locale = Locale(LanguageUtil.getLanguage(context))
}
