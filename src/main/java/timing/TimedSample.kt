package timing

/** A sample with its time in microseconds (Long.MIN_VALUE + 1 when unset). */
class TimedSample(@JvmField val timeUs: Long)
