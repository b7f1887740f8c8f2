package app.textedit

import app.enums.toColorInt
import app.enums.SignColor

/**
 * Immutable text style. Defaults are size 12 with black colour and no decorations. Changes are
 * made through copy.
 */
data class WPSEditTextConfig(val fontSize: Float = 12.0f, val fontColor: Int? = toColorInt(SignColor.BLACK), val isBold: Boolean = false, val isItalic: Boolean = false, val isUnderline: Boolean = false, val isStrikethrough: Boolean = false) {
    companion object {
        /**
         * [config] with the given values, except where bit n of [keep] is set (n = 0 for
         * fontSize ... 5 for isStrikethrough): that field keeps its value in [config].
         */
        @JvmStatic
        fun copyOf(config: WPSEditTextConfig, fontSize: Float, fontColor: Int?, isBold: Boolean, isItalic: Boolean, isUnderline: Boolean, isStrikethrough: Boolean, keep: Int) = config.copy(
            fontSize = if ((keep and 1) != 0) config.fontSize else fontSize,
            fontColor = if ((keep and 2) != 0) config.fontColor else fontColor,
            isBold = if ((keep and 4) != 0) config.isBold else isBold,
            isItalic = if ((keep and 8) != 0) config.isItalic else isItalic,
            isUnderline = if ((keep and 16) != 0) config.isUnderline else isUnderline,
            isStrikethrough = if ((keep and 32) != 0) config.isStrikethrough else isStrikethrough
        )
    }
}
