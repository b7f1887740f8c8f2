package pagescroll;

import readerlistener.PageScrollListener;

/**
 * A reader page listener that is also told when a scroll starts and ends.
 */
public interface OnPageScrollListener extends PageScrollListener {
    void onScrollStart();

    void onScrollEnd();
}
