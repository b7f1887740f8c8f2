package lib.zj.pdfeditor;

/**
 * What a tap on a page did: whether it changed the page.
 */
public class ClickResult {
    public final boolean changed;

    public ClickResult(boolean changed) {
        this.changed = changed;
    }
}
