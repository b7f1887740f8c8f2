package control;

import com.google.android.spw.system.ReaderControl;

import model.Document;
import selection.Highlight;

/**
 * The view a layout belongs to (the Word view for a Word document): its reader control, its
 * document, its selection highlight and which kind of document it edits (0 a Word document).
 */
public interface ControlElement {
    ReaderControl getControl();

    Document getDocument();

    Highlight getHighlight();

    byte getEditType();
}
