package pagemodel;

/**
 * Key of a laid out page view in the reader: the page's position and whether it is on screen.
 */
public class PageKey {
    public int position;
    public boolean visible;
}
