package lib.zj.pdfeditor;

import android.view.View;

import editor.PageActionListener;
import pdf.textedit.EditMode;

/**
 * The rotate button of a picture's edit popup: turns the picture a quarter to the right, as the
 * picture popup's right turn does, and tells the reader.
 */
public final class RotateClickListener implements View.OnClickListener {
    private final PageOverlay overlay;

    public RotateClickListener(PageOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        PDFPageView pageView = overlay.pdfPageView;
        if (pageView.editorHelper.mode == EditMode.ADJUST_IMAGE) {
            pageView.editorHelper.rotateImage(90.0F);
        }
        PageActionListener listener = pageView.actionListener;
        if (listener != null) {
            listener.onToolClicked(8, 10, pageView);
        }
    }
}
