package appconfig

/**
 * Analytics settings: in debug mode core events are written to the analytics log file instead of
 * being sent. Off unless a debug screen turns it on.
 */
object AnalyticsConfig {
    @JvmStatic
    var isDebug: Boolean = false
}
