/*
 * Closed set of file types, each a singleton object holding its extension string; the companion
 * getters return those same singletons under other names.
 */
package app.analytics2

sealed class FileType(val extension: String) {
    data object JPG : FileType("jpg")
    data object PDF : FileType("pdf")
    data object TEXT : FileType("text")
    data object TXT : FileType("txt")

    /** The reporters' names for the same types. */
    companion object {
        val PdfType: FileType get() = PDF
        val JpgType: FileType get() = JPG
        val TxtType: FileType get() = TXT
        val TextType: FileType get() = TEXT
    }
}
