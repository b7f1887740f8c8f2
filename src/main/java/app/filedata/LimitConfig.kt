package app.filedata

/** The settings that hold the trial's file limit, under the name the repository reads it by. */
typealias LimitConfig = AppSettings
