package app.listener

/** The progress listener of [callback.ProgressListener] (value done, max), under the name its callers import. */
typealias ProgressListener = callback.ProgressListener
