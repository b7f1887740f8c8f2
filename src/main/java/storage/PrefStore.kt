package storage

import android.content.Context
import android.content.SharedPreferences
import app.fileutil.PrefsManager

/** The app's preferences file ([PrefsManager]'s) under the name the usage counters use. */
class PrefStore private constructor(val context: Context) {

    val preferences: SharedPreferences
        get() = PrefsManager.getInstance(context).preferences

    companion object {
        @JvmStatic
        fun getInstance(context: Context): PrefStore = PrefStore(context.applicationContext)

        /** Writes one int and applies in the background. */
        @JvmStatic
        fun putInt(store: PrefStore, key: String, value: Int) {
            store.preferences.edit().putInt(key, value).apply()
        }
    }
}
