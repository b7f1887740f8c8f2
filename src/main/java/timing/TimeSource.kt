package timing

/** A clock that reads the current time in milliseconds. */
interface TimeSource {
    fun now(): Long
}
