package inject

/**
 * A dependency that may arrive later; a [DeferredHandler] is told when it does.
 */
interface Deferred<T> {
    fun whenAvailable(handler: DeferredHandler<T>)

    /** Told with the provider of the dependency once it is available. */
    fun interface DeferredHandler<T> {
        fun handle(provider: Provider<T>)
    }
}
