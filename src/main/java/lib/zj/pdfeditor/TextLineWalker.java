package lib.zj.pdfeditor;

/**
 * Visits a page's text line by line: beginLine, then onChar for each character of the line, then
 * endLine.
 */
public interface TextLineWalker {

	void beginLine();

	void onChar(TextChar textChar);

	void endLine();
}
