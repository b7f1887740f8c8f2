/*
 * Wraps the app's SharedPreferences file with typed getters and put methods, and each put writes
 * one key. Factory holds the one process-wide instance. The companion's getInstance, get and from,
 * and its factory and provider fields, all reach that same instance. The companion's static put
 * helpers forward to the instance methods.
 */
package app.fileutil

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences file: one instance per process, reached through the companion, its
 * factory or provider; the static put helpers write one key and apply.
 */
class PrefsManager(val context: Context) {
    /**
     * packageName plus _preferences is the file name Android's default preferences use, so those
     * reads and these share one file.
     */
    val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    val prefs: SharedPreferences
        get() = preferences

    val sharedPreferences: SharedPreferences
        get() = preferences

    /**
     * A key stored with a null string also yields defValue here, so the result is never null.
     */
    fun getString(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    /**
     * Applies in the background, or with commit true writes before returning.
     */
    @JvmOverloads
    fun putInt(key: String, value: Int, commit: Boolean = false) {
        val editor = preferences.edit().putInt(key, value)
        if (commit) editor.commit() else editor.apply()
    }

    fun putInt2(key: String, value: Int, commit: Boolean) = putInt(key, value, commit)

    fun putBoolean2(key: String, value: Boolean) = putBoolean(key, value)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * Passing a null value to putString removes the key.
     */
    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    /**
     * Hands out the one instance; the several names are those the callers use.
     */
    object Factory {
        @Volatile
        private var instance: PrefsManager? = null

        fun getInstance(context: Context): PrefsManager {
            // Double-checked locking: the volatile field is read without the lock, and the lock is
            // taken only while no instance exists yet. The application context is kept, so no
            // activity is held for the process's life.
            return instance ?: synchronized(this) {
                instance ?: PrefsManager(context.applicationContext).also { instance = it }
            }
        }

        fun get(context: Context): PrefsManager = getInstance(context)
    }

    companion object {
        /**
         * factory and provider name the same Factory object, so every route shares one instance.
         */
        @JvmField
        val factory: Factory = Factory

        @JvmField
        val provider: Factory = Factory

        @JvmStatic
        fun getInstance(context: Context): PrefsManager = Factory.getInstance(context)

        @JvmStatic
        fun get(context: Context): PrefsManager = Factory.getInstance(context)

        @JvmStatic
        fun from(context: Context): PrefsManager = Factory.getInstance(context)

        /**
         * Gives the raw SharedPreferences of the shared instance.
         */
        @JvmStatic
        fun getSharedPrefs(context: Context): SharedPreferences = Factory.getInstance(context).preferences

        @JvmStatic
        fun putBoolean(prefs: PrefsManager, key: String, value: Boolean) = prefs.putBoolean(key, value)

        @JvmStatic
        fun putBoolean2(prefs: PrefsManager, key: String, value: Boolean) = prefs.putBoolean(key, value)

        @JvmStatic
        fun setPrefBoolean(prefs: PrefsManager, key: String, value: Boolean) = prefs.putBoolean(key, value)

        @JvmStatic
        fun putString(prefs: PrefsManager, key: String, value: String?) = prefs.putString(key, value)

        @JvmStatic
        fun putString2(prefs: PrefsManager, key: String, value: String?) = prefs.putString(key, value)

        @JvmStatic
        fun putLong(prefs: PrefsManager, key: String, value: Long) = prefs.putLong(key, value)

        @JvmStatic
        fun putLong2(prefs: PrefsManager, key: String, value: Long) = prefs.putLong(key, value)
    }
}
