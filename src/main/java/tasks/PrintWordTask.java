package tasks;

import com.google.android.spw.wp.control.PrintWord;

/**
 * Posted when a selection handle is let go. Kind 7: when no handle was grabbed again since
 * (grabCount is still PrintWord's count), the selection's action bar comes back.
 */
public final class PrintWordTask implements Runnable {
    public final PrintWord word;
    public final int grabCount;
    public final int kind;

    public PrintWordTask(PrintWord word, int grabCount, int kind) {
        this.word = word;
        this.grabCount = grabCount;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 7) {
            throw new IllegalArgumentException("PrintWordTask: no step for kind " + kind);
        }
        if (word.handleGrabCount == grabCount && word.editorHost != null) {
            word.editorHost.mainFrame.actionBar.update(null, false);
        }
    }
}
