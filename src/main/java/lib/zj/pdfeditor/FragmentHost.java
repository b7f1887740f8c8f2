package lib.zj.pdfeditor;

import android.view.View;

import editor.PageActionListener;

/**
 * The edit button of the copy popup over a text selection: the popup goes and the reader starts
 * editing the selected text (edit action 6, which the reader answers whatever the tool).
 */
public final class FragmentHost implements View.OnClickListener {
    private final PageOverlay overlay;

    public FragmentHost(PageOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        PDFPageView pageView = overlay.pdfPageView;
        if (pageView.copyPopup != null) {
            pageView.copyPopup.dismiss();
        }
        PageActionListener listener = pageView.actionListener;
        if (listener != null) {
            listener.onToolClicked(0, 6, pageView);
        }
    }
}
