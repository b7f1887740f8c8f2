package pdf.textedit;

/**
 * Which style change the text editor applies to the selected text or block. The edit history
 * records the change by this order: strikethrough, bold, italic, underline, three size changes,
 * colour, three font changes.
 */
public enum SelectionCallback {
    CHANGE_STRIKETHROUGH,
    CHANGE_BOLD,
    CHANGE_ITALIC,
    CHANGE_UNDERLINE,
    INCREASE_SIZE,
    REDUCE_SIZE,
    CHANGE_TEXT_SIZE,
    CHANGE_COLOR,
    CHANGE_FONT_EXIST,
    CHANGE_FONT_DOWNLOAD,
    AUTO_APPLY_FONT,
}
