package app.fileutil

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * The app's own display language, chosen on the language screen and kept in the preferences as a
 * language code ("en", "ar", ...). Until one is chosen the device's language is used. Activities
 * apply it to their base context.
 */
object LanguageUtil {
    private const val KEY_LANGUAGE = "app_language"

    /** The chosen language code, or the device's when none was chosen. */
    @JvmStatic
    fun getLanguage(context: Context): String =
        PrefsManager.Factory.getInstance(context).getString(KEY_LANGUAGE, "").ifEmpty { Locale.getDefault().language }

    /** [getLanguage] in the form the region and dialog code calls, compared with [lang.DeviceType]. */
    @JvmStatic
    fun getLanguage2(context: Context): String = getLanguage(context)

    /** Keeps [code] as the app's language; it shows from the next activity that starts. */
    @JvmStatic
    fun setLanguage(context: Context, code: String) {
        PrefsManager.Factory.getInstance(context).putString(KEY_LANGUAGE, code)
    }

    /** [context] with the chosen language as its locale, or [context] itself when none was chosen. */
    @JvmStatic
    fun applyLanguage(context: Context): Context {
        val code = PrefsManager.Factory.getInstance(context).getString(KEY_LANGUAGE, "")
        if (code.isEmpty()) return context
        val locale = Locale(code)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    @JvmStatic
    fun isEnglish(context: Context): Boolean = getLanguage(context) == Locale.ENGLISH.language

    /** Whether the app's language is written right to left (Arabic, Persian, Hebrew, Urdu). */
    @JvmStatic
    fun isRightToLeft(context: Context): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale(getLanguage(context))) == View.LAYOUT_DIRECTION_RTL
}
