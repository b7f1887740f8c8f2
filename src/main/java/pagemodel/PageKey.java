package pagemodel;

/**
 * Key of a laid out page view in the reader: the page's position and whether it is on screen.
 */
public class PageKey {
    public int position;
    public boolean visible;

    /** Whether the page is on screen, as the reader's callers ask it. */
    public boolean isActive() {
        return visible;
    }

    /** Whether the page is on screen and so is drawn again after an edit is saved. */
    public boolean isEdited() {
        return visible;
    }
}
