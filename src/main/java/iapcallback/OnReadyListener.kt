package iapcallback

/** Told when the store's data that a waiting screen needs has been read. */
interface OnReadyListener {
    fun onReady()
}
