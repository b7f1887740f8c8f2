package lib.zj.pdfeditor;

/**
 * Visits the text of a page line by line: beginLine opens a line, onChar is called for each
 * character of it in reading order, and endLine closes it.
 */
public interface TextLineWalker {
    void beginLine();

    void onChar(TextChar textChar);

    void endLine();
}
