package app.deferred

/** Work held back until it is run: running it calls its [owner]'s [Owner.execute]. */
class DeferredTask(val owner: Owner) {
    /** Does the held-back work. */
    fun interface Owner {
        fun execute()
    }
}
