package mediasource

/** One load of media data: the address it came from, how many bytes and how long it took. */
class LoadEvent(val uri: String?, val bytesLoaded: Long, val loadDurationMs: Long)
