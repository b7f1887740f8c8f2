package logging

/** The paywall pages' name for the app's error log. */
typealias ErrorLogger = app.bridge2.ErrorLogger
