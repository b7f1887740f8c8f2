package scroll;

import com.google.android.spw.java.awt.Rectangle;

/**
 * The scroll handle beside the Word page list: the list reports its scroll position, the page
 * being scrolled to and the selection handles' rectangles.
 */
public interface ScrollHandleListener {

    void onScrollChanged(float currentPosition, float maxScrollDistance, float totalDistance, boolean isLastPosition);

    /** Null rectangles while the list zooms: the handles are hidden then. */
    void onSelectionRectsChanged(Rectangle left, Rectangle right, boolean showLeftRight, boolean showBottom);

    /** pageNumber counts from 1. */
    void onPageScrolled(int pageNumber, float dragX, boolean touching);

    void reset();
}
