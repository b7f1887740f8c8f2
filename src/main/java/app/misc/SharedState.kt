package app.misc

/** The state shared across the app once it has been set up; MiscUtils.sharedInstance holds it. */
class SharedState
