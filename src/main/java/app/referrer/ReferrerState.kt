package app.referrer

import android.content.Context
import android.content.SharedPreferences

/**
 * Where this install came from: the referrer source handed in at start-up, and the attribution
 * value fetched for it (kept in the "referrer" preferences).
 */
object ReferrerState {

    private const val PREFS = "referrer"

    /** The referrer source the app was started with; empty when none was given. */
    @JvmField
    var source: String = ""

    /** The attribution value fetched for this install; empty until one is known. */
    @JvmField
    var value: String = ""

    /** The key the attribution value is asked for under. */
    @JvmField
    var requestKey: String = ""

    /** The event the attribution value is reported under. */
    @JvmField
    var eventName: String = ""

    @JvmStatic
    fun editor(context: Context): SharedPreferences.Editor =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
}
