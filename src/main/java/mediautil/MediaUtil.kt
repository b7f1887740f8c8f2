package mediautil

/**
 * Small number helpers of the media code.
 */
object MediaUtil {
    /** [value] held within [min]..[max]. */
    @JvmStatic
    fun constrainValue(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))
}
