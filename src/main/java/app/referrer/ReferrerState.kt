package app.referrer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import app.logging.Logger2

/**
 * Where this install came from: the referrer source handed in at start-up, the store's install
 * referrer cached from an earlier start, and the attribution value fetched for it (all kept in the
 * "referrer" preferences).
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

    /** The application, set at start-up; [currentVersion] reads it. */
    @JvmField
    var appContext: Application? = null

    /** The event type of the cached install referrer; -1 while none was cached. */
    @JvmField
    var savedCode: Int = -1

    /** The cached install referrer; empty while none was cached. */
    @JvmField
    var referrer: String = ""

    /** The extra parameters cached with the install referrer. */
    @JvmField
    var referrerExtra: String = ""

    /** Sends the attributions; made on first use. */
    @JvmField
    val utils: Lazy<ReferrerUtils> = lazy { ReferrerUtils() }

    /** Records the attribution values found; made on first use. */
    @JvmField
    val recorder: Lazy<ReferrerRecorder> = lazy { ReferrerRecorder() }

    @JvmStatic
    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun editor(context: Context): SharedPreferences.Editor = prefs(context).edit()

    /** Takes [event] as the attribution type now known for this install (for this run). */
    @JvmStatic
    fun notifyChanged(event: Int, context: Context) {
        savedCode = event
    }

    /** Takes back the attribution value fetched on an earlier start. */
    @JvmStatic
    fun initState(context: Context) {
        value = prefs(context).getString(Logger2.decode("", ""), "") ?: ""
    }

    /** The version code of the installed app; 0 before start-up or when it can't be read. */
    @JvmStatic
    fun currentVersion(): Long {
        val app = appContext ?: return 0L
        return try {
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        } catch (e: Exception) {
            0L
        }
    }
}
