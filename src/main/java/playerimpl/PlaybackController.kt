package playerimpl

/** Controls the playback; [parameters] is the playback speed. */
class PlaybackController {
    @JvmField
    var parameters: Float = 1f
}
