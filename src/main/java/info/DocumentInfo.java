package info;

/**
 * What a reader control tells about the document it shows. The Word view asks the control for it
 * and, where it also provides page bitmaps, draws a page into one.
 */
public interface DocumentInfo {
}
