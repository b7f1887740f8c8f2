/*
 * Fixed scan-mode labels, where each object holds the string sent in analytics; the companion
 * getters return the same objects, so DocMode === Doc.
 */
package app.analytics2

sealed class ScanMode(val value: String)
{
    data object Erase : ScanMode("erase")
    data object OCR   : ScanMode("ocr")
    data object ID    : ScanMode("id")
    data object Doc   : ScanMode("doc")
    data object CardMode : ScanMode("card")
    data object PassportMode : ScanMode("passport")

    /** The document reporter's names for the same modes. */
    companion object {
        val DocMode: ScanMode get() = Doc
        val IdMode: ScanMode get() = ID
    }
}
