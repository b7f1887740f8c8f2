package lib.zj.pdfeditor;

import android.view.View;

/**
 * The close button of a picture's or a text block's edit popup: the popup goes and the page leaves editing, so it
 * is not shown again on the next draw. Also keeps the caret size the text editor last set.
 */
public final class DismissClickListener implements View.OnClickListener {
    /** The caret's size in pixels, as the last text editor built reads it from the resources. */
    public static int cursorSize;

    private final PageOverlay overlay;

    public DismissClickListener(PageOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        PDFPageView pageView = overlay.pdfPageView;
        pageView.dismissEditPopup();
        pageView.editorHelper.exitEditing();
        pageView.invalidate();
    }
}
