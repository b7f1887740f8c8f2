package readerlistener;

/**
 * Told by the reader when its pages scroll and when another page becomes the current one
 * (zero-based).
 */
public interface PageScrollListener {
    default void onScrolled() {
    }

    void onPageChanged(int page);
}
