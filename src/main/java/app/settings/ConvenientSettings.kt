package app.settings

import android.content.Context
import app.fileutil.PrefsManager

/**
 * The debug screen's switches, read back from the preferences the debug listeners write them to,
 * and its convenience mode ([value]: "0", "1" or "2").
 */
class ConvenientSettings private constructor(@JvmField val context: Context) {
    private val prefs = PrefsManager.getInstance(context)

    @JvmField var ihfastil: Boolean = prefs.getBoolean("debug_b_ihfastil", false)
    @JvmField var isAjs: Boolean = prefs.getBoolean("dpdb_isajs", false)
    @JvmField var sapa: Boolean = prefs.getBoolean("debug_b_sapa", false)
    @JvmField var fsisl: Boolean = prefs.getBoolean("debug_b_fsisl", false)

    /** The convenience mode the debug screen picked. */
    var value: String = "0"

    companion object {
        @Volatile
        private var instance: ConvenientSettings? = null

        fun getInstance(context: Context): ConvenientSettings =
            instance ?: synchronized(this) {
                instance ?: ConvenientSettings(context.applicationContext).also { instance = it }
            }
    }
}
