package app.inject

/** A component that builds the object it is made for, of type [T], from its [S] source. */
interface Provider<S, T> {
    fun create(): T
}
