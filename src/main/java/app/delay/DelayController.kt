package app.delay

/** Runs steps after a delay; a [Scheduler] takes a step code and its delay in milliseconds. */
object DelayController {
    fun interface Scheduler {
        fun schedule(step: Int, delayMs: Long)
    }
}
