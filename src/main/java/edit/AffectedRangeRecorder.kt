package edit

/**
 * The document range an edit touched, as {start, end}, kept per thread for the relayout that
 * follows the edit; unset (null) means the whole page is laid out again.
 */
object AffectedRangeRecorder {
    @JvmField
    val affectedRange = ThreadLocal<LongArray?>()
}
