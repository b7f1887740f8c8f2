package platforminfo

/**
 * A library's version name, as reported to the platform info.
 */
object LibraryVersion {
    /** Reads a version string from [T]. */
    fun interface Extractor<T> {
        fun extract(context: T): String
    }

    /** A library's name and version. */
    class Entry(val libraryName: String, val version: String)

    @JvmStatic
    fun create(libraryName: String, version: String): Entry = Entry(libraryName, version)
}
