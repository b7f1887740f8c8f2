package page;

/**
 * Listens to the Word page list's data loading; the page list hands it to the Word control, which
 * keeps it on its layout root.
 */
public interface LoadDataListener {
}
