/*
 * Saves five ad-source configs as strings, each property under its own key of one private
 * preferences file. All callers share the one instance that getInstance makes.
 */
package app.adconfig

import android.content.Context
import android.content.SharedPreferences

/**
 * The ad console's saved choice of ad sources per kind of ad, kept in the app's preferences so
 * it outlives the process.
 */
class ConvenientSettings private constructor(context: Context) {
    /**
     * The application context is kept, so the process-wide instance holds on to no screen.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("convenient_ad_config", Context.MODE_PRIVATE)

    var fullAdConfig: String
        get() = read("full")
        set(value) = write("full", value)

    var bannerAdConfig: String
        get() = read("banner")
        set(value) = write("banner", value)

    var cardAdConfig: String
        get() = read("card")
        set(value) = write("card", value)

    var rewardVideoAdConfig: String
        get() = read("reward_video")
        set(value) = write("reward_video", value)

    var appOpenAdConfig: String
        get() = read("app_open")
        set(value) = write("app_open", value)

    /**
     * A key never written reads as "[]", the text of no sources.
     */
    private fun read(key: String): String = prefs.getString(key, "[]") ?: "[]"

    private fun write(key: String, value: String) {
        // apply() updates memory at once and writes the file later, so a read right after already
        // sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    companion object {
        @Volatile
        private var instance: ConvenientSettings? = null

        @JvmStatic
        fun getInstance(context: Context): ConvenientSettings =
            instance ?: synchronized(this) {
                // The check is repeated under the lock, so two racing first callers still make
                // only one instance.
                instance ?: ConvenientSettings(context).also { instance = it }
            }
    }
}
