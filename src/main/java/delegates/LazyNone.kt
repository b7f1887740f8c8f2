package delegates

/** A lazy value for use on one thread only (the main thread of a screen), so it takes no lock. */
fun <T> lazyNone(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
