package extractor

/**
 * Seeks in a stream by searching; a [TimestampConverter] turns a time into the unit searched for.
 */
object SearchSeeker {
    fun interface TimestampConverter {
        fun toTargetTime(timeUs: Long): Long
    }
}
