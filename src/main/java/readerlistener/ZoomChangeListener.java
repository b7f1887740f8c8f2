package readerlistener;

/**
 * Told by the reader when a pinch zoom begins and ends, and of the new scale (1 is the page
 * fitted to the view).
 */
public interface ZoomChangeListener {
    default void onZoomBegin() {
    }

    default void onZoomEnd() {
    }

    void onZoomChanged(float scale);
}
