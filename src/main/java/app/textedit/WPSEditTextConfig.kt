package app.textedit

import app.enums.toColorInt
import app.enums.SignColor

/**
 * Immutable text style. Defaults are size 12 with black colour and no decorations. Changes are
 * made through copy.
 */
data class WPSEditTextConfig(val fontSize: Float = 12.0f, val fontColor: Int? = toColorInt(SignColor.BLACK), val isBold: Boolean = false, val isItalic: Boolean = false, val isUnderline: Boolean = false, val isStrikethrough: Boolean = false)
