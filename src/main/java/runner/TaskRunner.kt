package runner

/**
 * Runs tasks in a limited number of slots; a [Slot] is freed when its task completes.
 */
object TaskRunner {
    fun interface Slot {
        fun onComplete()
    }
}
