package app.analytics2

/**
 * TEXT and TXT are separate types with different extension strings.
 */
sealed class FileType(val extension: String) {
    data object JPG : FileType("jpg")
    data object PDF : FileType("pdf")
    data object TEXT : FileType("text")
    data object TXT : FileType("txt")
}
