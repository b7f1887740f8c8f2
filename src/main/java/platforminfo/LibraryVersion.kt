package platforminfo

/**
 * A library's version name, as reported to the platform info.
 */
object LibraryVersion {
    /** Reads a version string from [T]. */
    fun interface Extractor<T> {
        fun extract(context: T): String
    }
}
