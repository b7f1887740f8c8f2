package app.build

import android.content.Context
import android.content.res.Configuration
import app.fileutil.LanguageUtil
import android.os.LocaleList
import java.util.Locale

/** The primary locale of a configuration's locale list (API 24+), under the names screens use. */
object LocaleCompat {
    @JvmStatic
    fun firstLocale(locales: LocaleList): Locale = locales[0]

    @JvmStatic
    fun primaryLocale(locales: LocaleList): Locale = locales[0]

    /** True when the app's language is not English; the main screen then labels remove-ads otherwise. */
    @JvmStatic
    fun isSpecialLocale(context: Context): Boolean = !LanguageUtil.isEnglish(context)
}

typealias LocaleUtils = LocaleCompat

/** Reads the locale list of a configuration, as the country lookup does. */
object LocaleHelper {
    @JvmStatic
    fun localeInfo(config: Configuration): Configuration = config
}
