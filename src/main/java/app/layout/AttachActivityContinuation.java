package app.layout;

import android.view.View;

/**
 * Holds the scroll view of a screen's pages, which a {@link ScrollTask} scrolls to a fixed
 * position.
 */
public final class AttachActivityContinuation {
    public final View scrollView;

    public AttachActivityContinuation(View scrollView) {
        this.scrollView = scrollView;
    }
}
