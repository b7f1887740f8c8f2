package kvstore

import android.content.Context
import android.content.SharedPreferences
import app.fileutil.PrefsManager

/** The app's stored key/value settings, as the update and debug code reads and writes them. */
class KeyValueStore private constructor(val context: Context) {
    val prefs: SharedPreferences
        get() = PrefsManager.getInstance(context).preferences

    fun putInt(key: String, value: Int) = PrefsManager.getInstance(context).putInt(key, value)

    companion object {
        @JvmStatic
        fun getInstance(context: Context): KeyValueStore = KeyValueStore(context.applicationContext ?: context)
    }
}
