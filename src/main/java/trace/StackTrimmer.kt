package trace

/** Shortens a stack trace that is too long to keep. */
fun interface StackTrimmer {
    fun trim(elements: Array<StackTraceElement>): Array<StackTraceElement>
}
