package app.pack

/**
 * Hands the last entry of a feedback log on to its writer, unless [cancelled]: [word] is the
 * writer, its [Writer.m] the feedback whose [Feedback.b_4] log keeps the last entry as [Log.h].
 */
class FeedbackLogUploadTask(@JvmField val word: Writer) {
    @JvmField var cancelled = false

    /** Writes entries of [m] to [out]. */
    class Writer(@JvmField val m: Feedback, private val out: java.io.Writer) {
        fun o(entry: Any) {
            out.write(entry.toString())
            out.write("\n")
            out.flush()
        }
    }

    class Feedback(@JvmField val b_4: Log)

    /** A feedback log; [h] is its last entry, null while it has none. */
    class Log {
        @JvmField var h: Any? = null
    }
}
