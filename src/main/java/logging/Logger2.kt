package logging

/** The ad and config files' name for the app's debug log, [app.logging.Logger2]. */
typealias Logger2 = app.logging.Logger2
