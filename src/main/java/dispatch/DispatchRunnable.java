package dispatch;

import android.view.View;

import lib.zj.pdfeditor.ReaderView;

/**
 * A step the reader posts to itself, chosen by kind. 8: the page that just became the current
 * one is handed to the reader's attach hook, so it is drawn as the page in view. The flag is
 * given by the callers and not read by kind 8.
 */
public final class DispatchRunnable implements Runnable {
    private final int kind;
    private final Object target;
    private final Object payload;
    private final boolean flag;

    public DispatchRunnable(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ((ReaderView) target).onPageAttached((View) payload);
        }
    }
}
