package lib.zj.pdfeditor;

import java.util.ArrayList;

import pdfedit.PdfEditAction;

/**
 * The edits made to a document in the reader, in order.
 */
public class PdfEditManager {
    public ArrayList<PdfEditAction> actions;
}
