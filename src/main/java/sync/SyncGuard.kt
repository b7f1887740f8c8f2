package sync

/**
 * Runs work that must not overlap with other work under the same guard.
 */
class SyncGuard {
    fun <T> run(section: CriticalSection<T>): T = synchronized(this) { section.execute() }

    fun interface CriticalSection<T> {
        fun execute(): T
    }
}
