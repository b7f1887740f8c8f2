package lib.zj.pdfeditor;

/**
 * Told by the PDF library about the progress of a long job (save, merge, compress, draw):
 * the page being worked on, the page count and a message ("image updated.", the written file,
 * or an error).
 */
public interface PDFListener {
    void onPdfEvent(int pageNum, int totalPage, Object obj);
}
