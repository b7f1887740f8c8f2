package playback

/** Hands queued playback actions on to the thread that runs them. */
interface EventRelay {
    /** One queued action. */
    fun interface Action {
        fun perform()
    }
}
