package lib.zj.pdfeditor;

/**
 * One entry of a document's outline: its depth, title and the page it points to.
 */
public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
