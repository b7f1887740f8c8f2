package progress

/** The PDF-building progress listener of [callback.ProgressListener], under the name its callers import. */
typealias ProgressListener = callback.ProgressListener
