package pdf.textedit;

/**
 * What the PDF text editor is doing on the page: nothing, selecting text, editing a text
 * block's text, moving or sizing a text block, adding a text block, or moving, sizing or
 * turning an image.
 */
public enum EditMode {
    NONE,
    SELECT_TEXT,
    EDIT_TEXT,
    ADJUST_TEXT_BLOCK,
    ADD_TEXT,
    ADJUST_IMAGE
}
