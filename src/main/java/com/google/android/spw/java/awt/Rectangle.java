package com.google.android.spw.java.awt;

/**
 * An integer rectangle in document coordinates: the top-left corner (x, y) and a size. The
 * layout views shift it by their offsets, the Word view fills it from a model offset, and the
 * page list draws the selection handles at it.
 */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle() {
        this(0, 0, 0, 0);
    }

    public Rectangle(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Whether the point lies inside, counting the left and top edges but not the right and bottom
     * ones. An empty rectangle holds no point.
     */
    public boolean contains(int px, int py) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
