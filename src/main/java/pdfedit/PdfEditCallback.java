package pdfedit;

/**
 * The kind of a text or image edit that ZjPDFCore records in its edit history.
 */
public interface PdfEditCallback {
}
