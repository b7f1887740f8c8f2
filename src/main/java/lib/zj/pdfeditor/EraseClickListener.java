package lib.zj.pdfeditor;

import android.view.View;

import editor.PageActionListener;
import pdf.textedit.DeleteBlockTask;
import pdf.textedit.EditMode;
import pdf.textedit.PdfTextEditorHelper;

/**
 * The delete button of a text box's popup: the popup goes and the selected box is deleted from its
 * page, and the reader is told (text box tool 5, delete action 2).
 */
public final class EraseClickListener implements View.OnClickListener {
    private final PageOverlay overlay;

    public EraseClickListener(PageOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        PDFPageView pageView = overlay.pdfPageView;
        pageView.dismissEditPopup();
        PdfTextEditorHelper helper = pageView.editorHelper;
        if (helper.mode == EditMode.ADJUST_TEXT_BLOCK && helper.selectedBlock != null) {
            helper.postTask(new DeleteBlockTask(helper, helper.pageIndex, helper.selectedBlock));
        }
        PageActionListener listener = pageView.actionListener;
        if (listener != null) {
            listener.onToolClicked(5, 2, pageView);
        }
    }
}
