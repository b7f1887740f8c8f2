package texteditor;

/**
 * A text editing step run in order on the text editor's worker thread.
 */
public interface TextEditorTask extends Runnable {
}
