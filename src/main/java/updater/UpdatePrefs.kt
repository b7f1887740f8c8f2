package updater

import android.content.Context
import app.fileutil.PrefsManager

/**
 * What the update prompt has done so far: when and how often it was shown, ignored or put off,
 * for which version, whether the user went to the store, and whether an update has completed.
 */
class UpdatePrefs private constructor(val context: Context) {
    private val prefs: PrefsManager
        get() = PrefsManager.getInstance(context)

    fun getLastShowTime(): Long = prefs.preferences.getLong("pl_up_lst", 0L)
    fun setLastShowTime(time: Long) = prefs.putLong("pl_up_lst", time)

    fun getShowCount(): Int = prefs.preferences.getInt("pi_up_sc", 0)
    fun setShowCount(count: Int) = prefs.putInt("pi_up_sc", count)

    fun getIgnoreCount(): Int = prefs.preferences.getInt("pi_up_ic", 0)
    fun setIgnoreCount(count: Int) = prefs.putInt("pi_up_ic", count)

    fun getRemindCount(): Int = prefs.preferences.getInt("pi_up_rc", 0)
    fun setRemindCount(count: Int) = prefs.putInt("pi_up_rc", count)

    /** The version last offered; -1 before any. */
    fun getLastVersion(): Int = prefs.preferences.getInt("pi_up_lv", -1)
    fun setLastVersion(version: Int) = prefs.putInt("pi_up_lv", version)

    fun isClicked(): Boolean = prefs.getBoolean("pb_up_clk", false)
    fun setClicked(clicked: Boolean) = prefs.putBoolean("pb_up_clk", clicked)

    /**
     * Whether the update on offer must be taken; the remote config that would say so is not
     * reachable here, so only a stored answer counts.
     */
    fun isForceUpgrade(): Boolean = prefs.getBoolean("pb_up_force", false)

    fun getCurrentTime(): Long = System.currentTimeMillis()

    /** The wait between two prompts, read once from the preferences by the side checker. */
    var cachedInterval: Int? = null

    fun isUpdateCompleted(): Boolean = prefs.getBoolean("pb_up_done", false)
    fun setUpdateCompleted(done: Boolean) = prefs.putBoolean("pb_up_done", done)

    companion object {
        @JvmStatic
        fun getInstance(context: Context): UpdatePrefs = UpdatePrefs(context.applicationContext ?: context)
    }
}
