package referrer

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps where the install came from (the source and its campaign) in the app's preferences.
 */
object ReferrerManager {
    private const val PREFS = "referrer"
    private const val KEY_SOURCE = "source"

    @JvmStatic
    val logger: Lazy<ReferrerLogger> = lazy { ReferrerLogger() }

    @JvmStatic
    var campaign: String? = null

    @JvmStatic
    fun editor(context: Context): SharedPreferences.Editor =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()

    /** Keeps [source] as the install's source. */
    @JvmStatic
    fun markSource(source: Int, context: Context) {
        editor(context).putInt(KEY_SOURCE, source).apply()
    }
}
