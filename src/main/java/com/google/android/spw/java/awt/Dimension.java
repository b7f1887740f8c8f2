package com.google.android.spw.java.awt;

/**
 * An integer width and height, such as the size of a page in a document model.
 */
public class Dimension {
    public int width;
    public int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
