package app.rom

import app.fileutil.PrefsManager

/** The app's preference store as the update dialog reads and writes it. */
object RomPrefs {

    fun prefsFor(context: android.content.Context): PrefsManager = PrefsManager.getInstance(context)

    fun putInt(prefs: PrefsManager, key: String, value: Int) = prefs.putInt(key, value)
}
