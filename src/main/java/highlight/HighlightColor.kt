package highlight

/**
 * The highlight colours of the text marker, in the order the overlay colours are listed
 * (ScanHelpers.overlayColor maps each to its translucent overlay).
 */
enum class HighlightColor {
    GRAY,
    WHITE,
    BLACK,
    RED,
    ORANGE,
    GREEN,
    BLUE,
}
