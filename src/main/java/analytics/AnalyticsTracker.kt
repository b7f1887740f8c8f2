package analytics

/** The app's analytics entry point under the name these callers import. */
typealias AnalyticsTracker = app.analytics.AnalyticsTracker
