package app.rom

import android.content.Context
import app.fileutil.PrefsManager

/** The app's preferences file as the update dialog reaches it: [PrefsManager] under this name. */
object RomPrefs {
    fun prefsFor(context: Context): PrefsManager = PrefsManager.getInstance(context)

    fun putInt(prefs: PrefsManager, key: String, value: Int) = prefs.putInt(key, value)
}
