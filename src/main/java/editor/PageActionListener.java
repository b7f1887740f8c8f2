package editor;

import lib.zj.pdfeditor.PageImageItem;
import lib.zj.pdfeditor.PageView;

/**
 * Told by the reader's pages what the user does on them while editing: area, copy, text and
 * picture popups shown or clicked, selections started, copied and cleared, signatures placed.
 * The reader activity's PdfEditorCallbacks answers it.
 */
public interface PageActionListener {
    /** The delete button of a marked area was clicked; true when editing may go ahead. */
    boolean startEditing();

    /** The text bubble of an edited block was shown; canPaste when it offers paste. */
    void onTextBubbleShown(boolean canPaste);

    void onSelectionCleared();

    /** A tool popup was shown: 5 text box, 6 paste bubble, 8 picture selection. */
    void onToolShown(int tool);

    /** The delete popup of a marked area was shown on this page. */
    void onPageChanged(int page);

    void onAnnotationModeSelected();

    void addSignatureOverlay(PageImageItem overlay);

    /** The copy popup of a text selection was shown. */
    void onSelectionStarted();

    /** A button of a tool popup was clicked on the given page. */
    void onToolClicked(int tool, int action, PageView view);

    void onSelectionCopied(boolean showToast);
}
