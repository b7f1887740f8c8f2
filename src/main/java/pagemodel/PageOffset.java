package pagemodel;

/**
 * Where the reader's window stands on a page: the offset from the page's top, and the height
 * that a scroll step of one page covers.
 */
public class PageOffset {
    public final float offset;
    public final float height;

    public PageOffset(float offset, float height) {
        this.offset = offset;
        this.height = height;
    }
}
