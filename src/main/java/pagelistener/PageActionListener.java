package pagelistener;

/**
 * Told when the user changes a page in the reader (draws, signs, edits), so that the
 * document has something to save.
 */
public interface PageActionListener {
    void onPageOperated();
}
