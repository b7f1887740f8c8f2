package editrecord;

import pdfedit.PdfEditCallback;

/**
 * Kinds of text edit recorded in the PDF editor's history.
 */
public enum EditActionType implements PdfEditCallback {
    UNKNOWN,
    TEXT_CONTENT,
    TEXT_DELETE,
    TEXT_MOVE,
    TEXT_RESIZE,
    TEXT_BOLD,
    TEXT_ITALIC,
    TEXT_UNDERLINE,
    TEXT_STRIKETHROUGH,
    TEXT_SIZE,
    TEXT_COLOR,
    TEXT_FONT_FAMILY
}
