package app.misc;

import app.misc.EditCallback;
import model.Attribute2;

/**
 * Text editing of an open Word document by character offset: inserting, deleting and replacing
 * text, formatting ranges, and grouping changes into one batch. Offsets are document offsets.
 */
public interface TextEditor {
    void adjustPendingOperationsOffset(long changeOffset, long changeAmount, boolean isAddOperation);

    boolean applyFontSizeInRange(long startOffset, long endOffset, float fontSize);

    boolean deleteText(long start, long end);

    void dispose();

    Attribute2 getDefaultCharacterAttributes();

    long getDocumentLength();

    EditCallback getFormattingAPI();

    long getLastShapeRedirectStartOffset();

    long[] getParagraphInfo(long redirectedOffset);

    String getText(long start, long end);

    boolean insertSpecialLeaf(short specialLeafType, String text, long insertOffset, Attribute2 attr, long lExtra);

    boolean endBatchOperation();

    boolean insertText(String text, long offset, Attribute2 attr, long area);

    boolean insertTextWithSave(String text, long offset, long area);

    /** Deletes [start, end) and keeps the edit on the undo stack; false when nothing was deleted. */
    boolean deleteTextWithSave(long start, long end);

    boolean replaceTextWithSave(String newText, long startOffset, long endOffset);

    void restructureParagraphsAfterRestore(long opOffset, long opEndOffset);

    void startBatchOperation();

    boolean applyBoldInRange(long startOffset, long endOffset, boolean enabled, boolean createSaveBean);

    boolean applyFontColorInRange(long startOffset, long endOffset, int colorRGB888, boolean createSaveBean);

    boolean applyFontNameInRange(long startOffset, long endOffset, int fontCode, boolean createSaveBean);

    boolean applyFontSizeInRange(long startOffset, long endOffset, float fontSize, boolean createSaveBean);

    boolean applyHighlightColorInRange(long startOffset, long endOffset, int highlightColor, boolean createSaveBean);

    boolean applyItalicInRange(long startOffset, long endOffset, boolean enabled, boolean createSaveBean);

    boolean applyStrikeThroughInRange(long startOffset, long endOffset, boolean enabled, boolean createSaveBean);

    boolean applyUnderlineInRange(long startOffset, long endOffset, boolean enabled, boolean createSaveBean);
}
