package app.misc;

/**
 * Applies character formatting to a range of a Word document and says what it changed; the
 * result carries the edit to save.
 */
public interface EditCallback {
    FormatResult applyFormattingToRange(long startOffset, long endOffset, FormatType formatType, Object value, boolean isAddAttr);
}
