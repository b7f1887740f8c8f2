package ocr

import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity

/**
 * The select-text panel of an OCR result: the recognised text as word blocks ([textAdapter]) that
 * the user picks. Its copy button (ViewClickHandler 5) copies the picked words through the screen
 * and logs the first copy only ([copyLogged]); select all (ViewActionHandler2 6) and close
 * (ClickHandler 7) work on the blocks.
 */
class OcrSelectView internal constructor(
    private val activity: OCRActivity?,
    internal val textAdapter: OcrBlockAdapter?
) {
    var copyLogged = false

    fun getOcrActivity(): OCRActivity? = activity

    /** The picked blocks in order; a block that starts a line starts a new line of the text. */
    fun getSelectedText(): String {
        val sb = StringBuilder()
        for (block in textAdapter?.getSelectedItems().orEmpty()) {
            if (sb.isNotEmpty()) sb.append(if (block.isFirstWordOfBlock) "\n" else " ")
            sb.append(block.text)
        }
        return sb.toString()
    }
}

/** The panel under the names the copy and select-all clicks use. */
typealias OcrPanel = OcrSelectView
typealias OcrBlockActivity = OcrSelectView
