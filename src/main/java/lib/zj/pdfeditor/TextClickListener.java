package lib.zj.pdfeditor;

import android.view.View;

import editor.PageActionListener;
import pdf.textedit.PdfTextEditorHelper;

/**
 * The edit button of a text box's popup: the caret goes into the box so its text can be changed,
 * and the reader is told (text box tool 5, edit action 5).
 */
public final class TextClickListener implements View.OnClickListener {
    private final PageOverlay overlay;

    public TextClickListener(PageOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        PDFPageView pageView = overlay.pdfPageView;
        pageView.dismissEditPopup();
        PdfTextEditorHelper.startEditText(pageView.editorHelper);
        PageActionListener listener = pageView.actionListener;
        if (listener != null) {
            listener.onToolClicked(5, 5, pageView);
        }
    }
}
