package config

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads the app's config values: the fetched remote value for a key, else the default the caller
 * gives. Locally stored config (such as "extends_data") sits in [getPreferences].
 */
object ConfigValues {

    private const val PREFS_NAME = "config_values"

    @JvmStatic
    fun getValue(key: String, defaultValue: String): String =
        ConfigProvider.getInstance().getValue(key, defaultValue)

    @JvmStatic
    fun getString(key: String, defaultValue: String): String = getValue(key, defaultValue)

    /** True once remote values have been fetched. */
    @JvmStatic
    fun isRemoteConfigReady(context: Context): Boolean? = ConfigProvider.getInstance().isReady()

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
