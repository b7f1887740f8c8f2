package app.inject

/** Makes a value on request. */
interface Factory<T> {
    fun get(): T
}
