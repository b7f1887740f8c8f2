package inject

/** Hands out an instance of [T]. */
interface Provider<T> {
    fun get(): T
}
