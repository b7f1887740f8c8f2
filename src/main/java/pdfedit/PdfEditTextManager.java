package pdfedit;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Undo and redo stacks of the text and image edits of one document, with the counts the
 * editor last reported.
 */
public class PdfEditTextManager {
    public final ConcurrentLinkedDeque<PdfEditAction> undoStack = new ConcurrentLinkedDeque<>();
    public final ConcurrentLinkedDeque<PdfEditAction> redoStack = new ConcurrentLinkedDeque<>();
    public final AtomicInteger undoCount = new AtomicInteger();
    public final AtomicInteger redoCount = new AtomicInteger();
}
