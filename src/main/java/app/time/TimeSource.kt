package app.time

/** A wall clock; kind tells which of the app's clocks it was made as. */
class TimeSource(@JvmField val kind: Int) : timing.TimeSource {
    override fun now(): Long = System.currentTimeMillis()
}
