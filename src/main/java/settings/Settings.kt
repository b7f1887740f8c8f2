package settings

import app.logging.Logger2
import org.json.JSONObject

/** Crash-report settings read from the settings JSON of [settingsVersion]; [json] holds their values. */
class Settings(val settingsVersion: Int, val json: JSONObject)

/** Builds [Settings] from a settings JSON of one version. */
interface SettingsJsonTransform {
    fun fromJson(logger: Logger2, json: JSONObject): Settings
}

/** Reads settings of version 3: the values are taken as given. */
class SettingsV3JsonTransform : SettingsJsonTransform {
    override fun fromJson(logger: Logger2, json: JSONObject): Settings {
        logger.debug("Settings of version 3 read")
        return Settings(3, json)
    }
}

/** For any other version: the given values are not understood, so the defaults (none set) apply. */
class DefaultSettingsJsonTransform : SettingsJsonTransform {
    override fun fromJson(logger: Logger2, json: JSONObject): Settings {
        logger.debug("Default settings used")
        return Settings(json.optInt("settings_version"), JSONObject())
    }
}
