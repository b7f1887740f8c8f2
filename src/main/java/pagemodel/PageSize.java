package pagemodel;

/**
 * The size in pixels that a page is shown at, and the scale from page units to those pixels.
 */
public class PageSize {
    public int width;
    public int height;
    public float scale;
}
