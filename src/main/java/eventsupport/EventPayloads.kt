package eventsupport

import android.content.Context
import org.json.JSONObject

/**
 * Builds the body of an activity event sent to the events server: the event name and the ids
 * the SDK knows of.
 */
object EventPayloads {
    enum class ActivityType(val eventName: String) {
        MOBILE_INSTALL_EVENT("MOBILE_APP_INSTALL"),
        CUSTOM_APP_EVENTS("CUSTOM_APP_EVENTS"),
    }

    @JvmStatic
    fun create(type: ActivityType, identifiers: Any?, anonymousId: String?, limitTracking: Boolean, context: Context): JSONObject {
        val json = JSONObject().put("event", type.eventName)
        if (anonymousId != null) json.put("anon_id", anonymousId)
        json.put("application_tracking_enabled", !limitTracking)
        json.put("application_package_name", context.packageName)
        if (identifiers != null) json.put("attribution", identifiers.toString())
        return json
    }
}
