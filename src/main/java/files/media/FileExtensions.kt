/*
 * Sorts document formats into four families (PDF, Word, presentation and spreadsheet) and exposes
 * each as an array of extension strings. The scanner and the model's type detection test file
 * names against these arrays, so editing a list changes which files are found and how they are
 * typed.
 */
package files.media

object FileExtensions {

    val pdfExtensions: Array<String> =
        listOf(DocumentFormat.PDF).map { it.extension }.toTypedArray()

    val wordExtensions: Array<String> =
        listOf(
            DocumentFormat.DOC, DocumentFormat.DOT, DocumentFormat.DOCX, DocumentFormat.DOTM,
            DocumentFormat.DOTX, DocumentFormat.RTF, DocumentFormat.RTF_2
        ).map { it.extension }.toTypedArray()

    val presentationExtensions: Array<String> =
        listOf(
            DocumentFormat.PPT, DocumentFormat.PPTX, DocumentFormat.PPTM, DocumentFormat.PPS,
            DocumentFormat.PPSX, DocumentFormat.PPSM, DocumentFormat.PPAM, DocumentFormat.POT,
            DocumentFormat.POTX, DocumentFormat.POTM
        ).map { it.extension }.toTypedArray()

    /**
     * CSV counts as a spreadsheet here, so a scan for type 3 also collects comma-separated files.
     */
    val spreadsheetExtensions: Array<String> =
        listOf(
            DocumentFormat.XLS, DocumentFormat.XLSX, DocumentFormat.XLSM,
            DocumentFormat.XLTM, DocumentFormat.XLTX, DocumentFormat.CSV
        ).map { it.extension }.toTypedArray()
}
