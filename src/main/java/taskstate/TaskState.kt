package taskstate

/**
 * Where a background task stands; a [Listener] is told a state code (2 failed, 4 done).
 */
object TaskState {
    /** How a task ended. */
    sealed class Outcome {
        object Finished : Outcome()

        class Failed(val error: Throwable?) : Outcome()
    }

    fun interface Listener {
        fun update(state: Int)
    }
}
