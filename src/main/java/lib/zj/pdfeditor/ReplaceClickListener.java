package lib.zj.pdfeditor;

import android.view.View;

import editor.PageActionListener;

/**
 * The replace button of a picture's edit popup: the popup goes and the reader is told (picture
 * tool 8, replace action 1), so it can offer another picture in its place.
 */
public final class ReplaceClickListener implements View.OnClickListener {
    private final PageOverlay overlay;

    public ReplaceClickListener(PageOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        PDFPageView pageView = overlay.pdfPageView;
        pageView.dismissEditPopup();
        PageActionListener listener = pageView.actionListener;
        if (listener != null) {
            listener.onToolClicked(8, 1, pageView);
        }
    }
}
