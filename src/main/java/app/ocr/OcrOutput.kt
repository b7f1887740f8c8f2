package app.ocr

/**
 * The result of recognising one page: the languages found in it (none when unknown, as from the
 * server) and its text.
 */
data class OcrOutput(
    val languages: MutableList<OcrLanguage>,
    val text: String,
)
