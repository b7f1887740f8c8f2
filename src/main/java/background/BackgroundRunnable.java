package background;

import lib.zj.pdfeditor.PDFPageAdapter;

/**
 * Work the reader runs on its page thread. Kind 8: works out and keeps the fitted size of every
 * page of the adapter's document, so that the reader can lay out page offsets.
 */
public final class BackgroundRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object callback;
    public final boolean flag;

    public BackgroundRunnable(int kind, Object target, Object callback, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (kind == 8) {
            PDFPageAdapter adapter = (PDFPageAdapter) target;
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.pageSize(i);
            }
        }
    }
}
