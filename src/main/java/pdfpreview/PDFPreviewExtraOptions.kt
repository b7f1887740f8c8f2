/*
 * Groups optional preview settings; every field has a default, so callers pass only what differs.
 */
package pdfpreview

data class PDFPreviewExtraOptions(
    val isOpenSign: Boolean = false,
    val isOpenToolsWatermark: Boolean = false,
    val isFromResult: Boolean = false,
    val signOpenFrom: String = ""
)
