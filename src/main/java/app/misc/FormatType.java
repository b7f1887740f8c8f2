package app.misc;

/**
 * The character formatting a Word edit applies to a range of text. The formatting code keys its
 * cases on the ordinals in this order (bold 0 to background colour 7); a font name change has
 * none of those cases.
 */
public enum FormatType {
    BOLD,
    ITALIC,
    UNDERLINE,
    STRIKE_THROUGH,
    HIGHLIGHT,
    FONT_SIZE,
    FONT_COLOR,
    BACKGROUND_COLOR,
    FONT_NAME
}
