package ocr

/**
 * A single token of OCR text.
 *
 * @param text Plain text of this token.
 * @param isFirstWordOfBlock Whether this token starts a line.
 * @param isSelected UI selection state for highlight.
 */
internal data class OCRBlockFlatten(
    val text: String,
    val isFirstWordOfBlock: Boolean,
    var isSelected: Boolean = false
)
