package pdfpreview

/**
 * How the PDF preview of a scanned document was opened: the screen it was opened from (for its
 * events; null when none) and the entry code that screen passes.
 */
data class PdfPreviewExtraOptions(val source: String?, val from: Int)
