package app.dispatch6;

import com.google.android.spw.wp.control.PrintWord;

/**
 * Keeps a page of PrintWord's list in view: when the page is not visible yet it scrolls there and
 * checks again with the next retry (PrintWord gives up after the third).
 */
public final class RetryTask implements Runnable {
    public final PrintWord word;
    public final int targetPage;
    public final int retry;
    public final String from;

    public RetryTask(PrintWord word, int targetPage, int retry, String from) {
        this.word = word;
        this.targetPage = targetPage;
        this.retry = retry;
        this.from = from;
    }

    @Override
    public void run() {
        if (!word.isViewAttached() || word.pageListView == null || word.isPageIndexActuallyVisible(targetPage)) {
            return;
        }
        word.safeScrollToPage(targetPage, from);
        word.postEnsureTargetPageVisibleWithRetry(targetPage, retry + 1, from);
    }
}
