package norrelia

/**
 * Volume values kept while a fullscreen ad plays.
 */
object VolumeState {
    var previousVolume: Int? = null
    var maxAllowedVolume: Int? = null
}
