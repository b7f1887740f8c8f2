package focus;

import com.google.android.spw.wp.control.PrintWord;

/**
 * Run once the page list has laid out a refreshed selection: kind 0 moves the view to the
 * selection again.
 */
public final class VerticalAnimator implements Runnable {
    public final PrintWord word;
    public final int kind;

    public VerticalAnimator(PrintWord word, int kind) {
        this.word = word;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            word.refreshHighlight(true, false);
        } else {
            throw new IllegalArgumentException("VerticalAnimator: no step for kind " + kind);
        }
    }
}
