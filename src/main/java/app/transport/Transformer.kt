package app.transport

/** Turns a value of one type into another, e.g. an event into the bytes that are sent. */
interface Transformer<T, U> {
    fun apply(o: T): U
}
