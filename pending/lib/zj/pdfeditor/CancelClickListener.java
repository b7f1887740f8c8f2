package lib.zj.pdfeditor;

import android.view.View;

/**
 * The close button of a text block's edit popup: the popup goes and the page leaves editing, so
 * it is not shown again on the next draw.
 */
public final class CancelClickListener implements View.OnClickListener {
    private final PageOverlay overlay;

    public CancelClickListener(PageOverlay overlay) {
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
