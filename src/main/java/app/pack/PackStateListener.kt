package app.pack

/** Told each time the download state of an asset pack changes (an AssetPackState). */
interface PackStateListener {
    fun onStateUpdate(state: Any)
}
