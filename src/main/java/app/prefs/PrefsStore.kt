package app.prefs

/** The merge dialog's name for the app's preferences. */
typealias PrefsStore = app.fileutil.PrefsManager
