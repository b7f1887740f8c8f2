package scheduling

/**
 * At start, schedules the upload of every event context that still has events stored.
 */
class ContextInitializer(@JvmField val eventStore: EventStore, @JvmField val scheduler: Scheduler) {
    /** Where events wait for upload. */
    interface EventStore {
        fun activeContexts(): List<Any>
    }

    /** Schedules the upload of one context. */
    interface Scheduler {
        fun schedule(context: Any, attempt: Int)
    }
}
