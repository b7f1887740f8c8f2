package lib.zj.pdfeditor;

/**
 * Told when delete is pressed in the page's empty text editor, so that the empty block goes.
 */
public interface PageEmptyDeleteListener {
    void onEmptyDelete();
}
