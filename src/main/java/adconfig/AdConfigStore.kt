package adconfig

import adid.AdUnitId
import adunit.AdUnitConfig
import android.content.Context
import config.ConfigValues

/**
 * The ad units of each ad slot. A slot's remote config value lists its units, comma-separated, each
 * as a type prefix ([TYPE_LENGTH] characters, e.g. "am1-i-") followed by the unit id; the map keeps
 * that order, which is the order the loaders try them in.
 */
object AdConfigStore {

    private const val TYPE_LENGTH = 6

    /** The units the remote config gives for [key]; empty when it gives none. */
    @JvmStatic
    fun getConfigs(context: Context, key: String): LinkedHashMap<AdUnitId, String> =
        parse(ConfigValues.getValue(key, "").split(','))

    /** The remote units for [key], else the [defaults] (higher weight first; an empty slot is null). */
    @JvmStatic
    fun getConfigsWithDefaults(context: Context, key: String, vararg defaults: AdUnitConfig?): LinkedHashMap<AdUnitId, String> {
        val remote = getConfigs(context, key)
        if (remote.isNotEmpty()) return remote
        return parse(defaults.filterNotNull().sortedByDescending { it.weight }.map { it.value })
    }

    @JvmStatic
    fun loadAdConfigs(context: Context, key: String) = getConfigs(context, key)

    @JvmStatic
    fun loadConfigMap(context: Context, key: String) = getConfigs(context, key)

    @JvmStatic
    fun getUnitMap(context: Context, key: String) = getConfigs(context, key)

    @JvmStatic
    fun resolveAdConfigs(context: Context, key: String, vararg defaults: AdUnitConfig?) =
        getConfigsWithDefaults(context, key, *defaults)

    @JvmStatic
    fun createConfigMap(context: Context, key: String, vararg defaults: AdUnitConfig?) =
        getConfigsWithDefaults(context, key, *defaults)

    @JvmStatic
    fun buildUnitMap(context: Context, key: String, vararg defaults: AdUnitConfig?) =
        getConfigsWithDefaults(context, key, *defaults)

    private fun parse(entries: List<String>): LinkedHashMap<AdUnitId, String> {
        val map = LinkedHashMap<AdUnitId, String>()
        for (raw in entries) {
            val entry = raw.trim()
            if (entry.length > TYPE_LENGTH) map[AdUnitId(entry.substring(0, TYPE_LENGTH))] = entry.substring(TYPE_LENGTH)
        }
        return map
    }
}
