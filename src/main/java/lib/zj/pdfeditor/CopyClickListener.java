package lib.zj.pdfeditor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import editor.PageActionListener;

/**
 * The copy button of the text editor's popup: the selected text goes to the clipboard, the popup
 * goes, and the reader is told (text bubble tool 6, copy action 0).
 */
public final class CopyClickListener implements View.OnClickListener {
    private final PageOverlay overlay;

    public CopyClickListener(PageOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        PDFPageView pageView = overlay.pdfPageView;
        ZjPDFCore core = pageView.editorHelper.core;
        String text = core != null ? core.editorSelectToString() : null;
        if (text != null && !text.isEmpty()) {
            ClipboardManager clipboard =
                    (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
        pageView.dismissEditPopup();
        PageActionListener listener = pageView.actionListener;
        if (listener != null) {
            listener.onToolClicked(6, 0, pageView);
        }
    }
}
