package app.bridge2

import app.enums.SignColor

/**
 * The pen colours as the signature analytics name them, in the order SignaturePad reads their
 * ordinals (black, gray, tangerine, red, blue, orange, cyan).
 */
enum class PenColorType(val argb: Int) {
    BLACK(SignColor.BLACK.argb),
    GRAY(SignColor.GRAY.argb),
    TANGERINE(0xFFF28500.toInt()),
    RED(SignColor.RED.argb),
    BLUE(SignColor.BLUE.argb),
    ORANGE(SignColor.ORANGE.argb),
    CYAN(0xFF00BCD4.toInt()),
}
