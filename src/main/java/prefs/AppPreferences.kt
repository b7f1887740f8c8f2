package prefs

import android.annotation.SuppressLint
import android.content.Context
import app.fileutil.PrefsManager

/**
 * The main screen's and guides' stored settings: open counts, first-open time, promotion and
 * notification-request state. Values live in PrefsManager's preferences; the nullable caches are
 * filled by their callers on first read.
 */
class AppPreferences private constructor(val context: Context) {

    var isFirstRunCache: Boolean? = null
    var isReportedCache: Boolean? = null
    var requestNotifyOnLaunchCache: Boolean? = null
    var exitDialogShownCache: Boolean? = null

    private val prefs get() = PrefsManager.getInstance(context)

    fun isNewUser(): Boolean = prefs.getBoolean("pdb_is_nu", false)

    fun getNotifyRequestCount(): Int = prefs.preferences.getInt("pi_nrc", 0)

    fun setNotifyRequestCount(value: Int) = prefs.putInt("pi_nrc", value)

    fun getHomeOpenCount(): Int = prefs.preferences.getInt("pi_hoc", 0)

    fun setHomeOpenCount(value: Int) = prefs.putInt("pi_hoc", value)

    /** The first open is the one that counted the home screen once (or not yet). */
    fun isFirstOpen(): Boolean = getHomeOpenCount() <= 1

    /** When the app was first opened; the first call records it. */
    fun getFirstOpenTime(): Long {
        var time = prefs.preferences.getLong("pl_fot", 0L)
        if (time == 0L) {
            time = System.currentTimeMillis()
            prefs.putLong("pl_fot", time)
        }
        return time
    }

    /** Whole days since the app was installed, or null when the install time is unknown. */
    fun getInstallDays(): Long? = try {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        (System.currentTimeMillis() - installed) / 86400000L
    } catch (e: Exception) {
        null
    }

    fun isFirstPromotionPending(): Boolean = prefs.getBoolean("pb_fpp", true)

    fun setFirstPromotionPending(value: Boolean) = prefs.putBoolean("pb_fpp", value)

    fun isPromotionDisabled(): Boolean = prefs.getBoolean("pb_prd", false)

    fun getLastPromotionVersion(): String = prefs.getString("ps_lpv", "")

    fun getFcmToken(): String = prefs.getString("ps_fdtn", "")

    /** Bit 1 is set once the main screen's guide has been handled. */
    fun getGuideFlags(): Int = prefs.preferences.getInt("pi_gdf", 0)

    fun setGuideFlags(value: Int) = prefs.putInt("pi_gdf", value)

    fun setRequestNotifyOnLaunch(value: Boolean) {
        requestNotifyOnLaunchCache = value
        prefs.putBoolean("pb_irl", value)
    }

    fun setFromFileImport(value: Boolean) = prefs.putBoolean("pb_ffi", value)

    fun setMainAlive(value: Boolean) = prefs.putBoolean("pb_mal", value)

    fun setReminderEnabled(value: Boolean) = prefs.putBoolean("pb_rme", value)

    fun setTrialSwitchEnabled(value: Boolean) = prefs.putBoolean("pb_tsw", value)

    /** Whether feedback was already asked in the given round (a newer round asks again). */
    fun isFeedbackShown(status: Int): Boolean = prefs.preferences.getInt("pi_fbs", 0) >= status

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppPreferences? = null

        @JvmStatic
        fun getInstance(context: Context): AppPreferences =
            instance ?: synchronized(this) {
                instance ?: AppPreferences(context.applicationContext ?: context).also { instance = it }
            }
    }
}
