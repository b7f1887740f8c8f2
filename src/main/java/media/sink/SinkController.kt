package media.sink

/**
 * The settings of an output sink by message code (volume, audio attributes, ...): [apply] takes a
 * new value for a code.
 */
class SinkController {
    private val values = HashMap<Int, Any?>()

    @Synchronized
    fun apply(code: Int, value: Any?) {
        values[code] = value
    }

    /** A value for [code] waiting to be applied on the sink's thread. */
    class PendingUpdate(@JvmField val code: Int, @JvmField val value: Any?)
}
