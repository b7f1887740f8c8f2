package editrecord;

import pdfedit.PdfEditCallback;

/**
 * Kinds of image and text-box edit recorded in the PDF editor's history.
 */
public enum EditorActionType implements PdfEditCallback {
    IMAGE_ADD,
    IMAGE_DELETE,
    IMAGE_RESIZE_OR_MOVE,
    IMAGE_ROTATE,
    FORM_INSERT_TEXT,
    INSERT_EDITOR
}
