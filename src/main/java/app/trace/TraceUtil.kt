package app.trace

/** Names of system trace sections. */
object TraceUtil {
    /** The system trace keeps at most 127 characters of a section name, so longer names are cut. */
    @JvmStatic
    fun sectionName(name: String): String = if (name.length <= 127) name else name.substring(0, 127)
}
