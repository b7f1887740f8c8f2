/*
 * Keeps one store per process over the private "key_values" preferences and writes strings with
 * apply, which returns before the write reaches disk.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

/** Small values kept in the app's preferences. */
class KeyValueStore private constructor(@JvmField val preferences: SharedPreferences) {
    companion object {
        @Volatile
        private var instance: KeyValueStore? = null

        @JvmStatic
        fun getInstance(context: Context): KeyValueStore =
            instance ?: synchronized(this) {
                // Checked again under the lock so that threads racing past the first check still
                // create only one store; holding the application context keeps no activity alive.
                instance ?: KeyValueStore(
                    context.applicationContext.getSharedPreferences("key_values", Context.MODE_PRIVATE)
                ).also { instance = it }
            }

        @JvmStatic
        fun putString(store: KeyValueStore, key: String, value: String) {
            store.preferences.edit().putString(key, value).apply()
        }
    }
}
