package lib.zj.pdfeditor;

/**
 * A colour separation (ink) of a page.
 */
public class Separation {
    public final String name;
    public final int rgba;

    public Separation(String name, int rgba) {
        this.name = name;
        this.rgba = rgba;
    }
}
