package ocr

import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity

/**
 * The select-text panel of an OCR result: the recognised text split into word blocks that the
 * user picks; its copy button (ViewClickHandler 5) copies the picked words through the screen.
 * The copy click is logged once per panel ([copyLogged]).
 */
class OcrPanel internal constructor(
    private val activity: OCRActivity?,
    private val blocks: ArrayList<OCRBlockFlatten>
) {
    var copyLogged = false

    fun getOcrActivity(): OCRActivity? = activity

    /** The picked blocks in order; a block that starts a line starts a new line of the text. */
    fun getSelectedText(): String {
        val sb = StringBuilder()
        for (block in blocks) {
            if (!block.isSelected) continue
            if (sb.isNotEmpty()) sb.append(if (block.isFirstWordOfBlock) "\n" else " ")
            sb.append(block.text)
        }
        return sb.toString()
    }
}
