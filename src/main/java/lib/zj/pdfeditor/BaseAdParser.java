package lib.zj.pdfeditor;

import android.view.View;

/**
 * Steps the reader's scrolling and flinging on the UI thread: postLayout runs the step once more
 * on the view's next animation frame.
 */
public final class BaseAdParser {
    private final View view;
    private final Runnable step;

    public BaseAdParser(View view, Runnable step) {
        this.view = view;
        this.step = step;
    }

    public void postLayout() {
        view.postOnAnimation(step);
    }
}
