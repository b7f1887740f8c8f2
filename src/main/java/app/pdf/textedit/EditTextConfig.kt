/*
 * Holds the text style an editor applies: font size, color as a packed int, and four style flags.
 * Every field is mutable, and the defaults give 12pt black plain text.
 */
package app.pdf.textedit

import app.enums.SignColor
import util.toColorInt

data class EditTextConfig(
    var fontSize: Float = 12f,
    var fontColor: Int = SignColor.BLACK.toColorInt(),
    var isBold: Boolean = false,
    var isItalic: Boolean = false,
    var isUnderline: Boolean = false,
    var isStrikethrough: Boolean = false
) {
    override fun toString(): String {
        return "PDFEditTextConfig(fontSize=$fontSize, fontColor=$fontColor, isBold=$isBold, isItalic=$isItalic, isUnderline=$isUnderline, isStrikethrough=$isStrikethrough)"
    }
}
