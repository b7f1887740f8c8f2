package playerimpl

/** A playback session and its current state (idle, buffering, ready, ended). */
class PlaybackSession {
    @Volatile
    private var state: Int = 1

    fun currentState(): Int = state

    fun moveTo(state: Int) {
        this.state = state
    }
}
