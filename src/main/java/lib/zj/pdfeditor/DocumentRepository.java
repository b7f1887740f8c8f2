package lib.zj.pdfeditor;

/**
 * Per-document state of the reader's page layout, kept beside the document core.
 */
public class DocumentRepository {
}
