package app.shape;

import com.google.android.spw.java.awt.Rectangle;

/**
 * A drawing object of a Word page (shape, picture symbol, path or group). The type says which:
 * 0 symbol, 2 path, 5 layer, 7 group (container); bounds are in layout units.
 */
public interface Shape {

    int getType();

    Rectangle getBounds();

    /** Degrees clockwise. */
    float getRotation();
}
