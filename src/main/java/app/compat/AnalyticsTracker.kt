package app.compat

import android.app.Activity
import android.content.Context
import app.analytics.AnalyticsTracker as EventLogger

/**
 * Feature-use and funnel helpers beside the app's event log (app.analytics.AnalyticsTracker).
 * Each track call logs one "feature_use" event naming what was done (saved, import, convert,
 * a feature such as "merge" or "wm"). A capture started from the new-user scan funnel carries the
 * intent extra "in_ufs" through the screens it opens (the result screen reads it too); [isScanNew]
 * reads it so that the "funnel_scan_new" events are logged only on that path. A tool screen
 * opened from the home tools row carries "isMainTools"; [getEntryTag] names that entry.
 */
class AnalyticsTracker {
    companion object {
        private const val EVENT = "feature_use"

        /** A document or merge result was saved. */
        @JvmStatic
        fun trackSaved(context: Context) = record(context, "saved")

        /** [feature] was used; without one, the screen's own name is logged. */
        @JvmStatic
        fun track(context: Context, feature: String = context.javaClass.simpleName) = record(context, feature)

        @JvmStatic
        fun trackEvent(context: Context, feature: String = "import") = record(context, feature)

        @JvmStatic
        fun trackFeature(context: Context, feature: String) = record(context, feature)

        /** A file was imported into the app. */
        @JvmStatic
        fun recordImport(context: Context) = record(context, "import")

        /** A PDF was converted to pictures. */
        @JvmStatic
        fun reportConvert(context: Context) = record(context, "pdf2img")

        /** Sign mode was left with nothing to save. */
        @JvmStatic
        fun trackSignExit(context: Context) = record(context, "sign_exit")

        /** Whether [activity] was opened on the new-user scan funnel. */
        @JvmStatic
        fun isScanNew(activity: Activity): Boolean = activity.intent?.getBooleanExtra("in_ufs", false) ?: false

        /** [isScanNew] for a host that may not be an activity (then false). */
        @JvmStatic
        fun isTracked(host: Any?): Boolean = (host as? Activity)?.let { isScanNew(it) } ?: false

        /** "home" for a tool screen opened from the home tools row, else "tools". */
        @JvmStatic
        fun getEntryTag(activity: Activity): String =
            if (activity.intent?.getBooleanExtra("isMainTools", false) == true) "home" else "tools"

        private fun record(context: Context, what: String) {
            EventLogger.init(context)
            EventLogger.logAction(EVENT, what)
        }
    }
}
