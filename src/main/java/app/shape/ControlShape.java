package app.shape;

import com.google.android.spw.java.awt.Rectangle;

/**
 * A shape placed on a Word page: its id (the key of its child view), bounds, rotation, the shapes
 * it groups (children), how its text frame behaves (mode: 2 fits its text, 6 is a text frame),
 * its style kind, and its border line.
 */
public class ControlShape implements Shape {

    /** A border line: width in pixels, dash type kept in lineType, and its colour. */
    public static final class Border {
        public int width = 1;
        public BorderColor color;
    }

    /** A colour as one ARGB int. */
    public static final class BorderColor {
        public int argb;

        public BorderColor(int argb) {
            this.argb = argb;
        }
    }

    public int id = -1;
    public int type;
    public Rectangle bounds = new Rectangle();
    public float rotation;
    public ControlContainer children;
    public int mode;
    public int styleKind;
    public boolean autoFit;
    public Border border;
    public int lineType;

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    public boolean hasBorder() {
        return border != null && border.width > 0;
    }
}
