package logging

/** The paywall's name for the app's debug log, [app.logging.Logger2]. */
typealias Logger = app.logging.Logger2
