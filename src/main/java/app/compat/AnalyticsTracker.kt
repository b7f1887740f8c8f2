package app.compat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import app.analytics.AnalyticsTracker as EventLogger
import com.google.firebase.analytics.FirebaseAnalytics

/** The same helpers under the names other screens were written against. */
typealias FeatureTracker = AnalyticsTracker
typealias FeatureUsage = AnalyticsTracker
typealias ToolsEntryTracker = AnalyticsTracker
typealias ToolsEntryHelper = AnalyticsTracker
typealias EntrySourceHelper = AnalyticsTracker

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

        @JvmStatic
        fun logPage(context: Context, feature: String) = record(context, feature)

        @JvmStatic
        fun logFeature(context: Context, feature: String) = record(context, feature)

        @JvmStatic
        fun markUsed(context: Context, feature: String) = record(context, feature)

        @JvmStatic
        fun mark(context: Context, feature: String) = record(context, feature)

        /** A tool screen finished its job; the screen's own name is logged. */
        @JvmStatic
        fun markFeatureDone(context: Context) = record(context, context.javaClass.simpleName)

        /** A tool screen is about to share its result. */
        @JvmStatic
        fun beforeShare(context: Context) = record(context, "share")

        /** A signature was saved on a document. */
        @JvmStatic
        fun onSignatureSaved(context: Context) = record(context, "sign")

        /** A tool was opened, [feature] naming it (for example "wm"). */
        @JvmStatic
        fun onToolEntry(context: Context, feature: String) = record(context, feature)

        /** A file was imported into the app. */
        @JvmStatic
        fun recordImport(context: Context) = record(context, "import")

        /** A PDF was converted to pictures. */
        @JvmStatic
        fun reportConvert(context: Context) = record(context, "pdf2img")

        /** A placed signature was deleted. */
        @JvmStatic
        fun reportSignatureRemoved(context: Context) = record(context, "sign_delete")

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

        @JvmStatic
        fun getSource(activity: Activity): String = getEntryTag(activity)

        @JvmStatic
        fun getSourceTag(activity: Activity): String = getEntryTag(activity)

        @JvmStatic
        fun sourceName(activity: Activity): String = getEntryTag(activity)

        /**
         * Logs [action] with each of [params] as an event parameter, through the same channel as
         * the event log (the log tag "Analytics" until the application is known).
         */
        @JvmStatic
        fun logEvent(action: String, params: Map<String, String>) {
            val bundle = Bundle()
            params.forEach { (key, value) -> bundle.putString(key, value) }
            val app = EventLogger.application
            if (app != null) {
                FirebaseAnalytics.getInstance(app).logEvent(action, bundle)
            } else {
                Log.i("Analytics", "$action $params")
            }
        }

        private fun record(context: Context, what: String) {
            EventLogger.init(context)
            EventLogger.logAction(EVENT, what)
        }
    }
}
