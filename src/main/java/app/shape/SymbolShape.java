package app.shape;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.ReaderControl;

import app.dispatch.Label;
import effect.EffectParams;

/**
 * A picture symbol (type 0): the picture (label) with
 * its rotation and picture effects.
 */
public class SymbolShape implements Shape {

    public Label label;
    public Rectangle bounds = new Rectangle();
    public float rotation;
    public EffectParams pictureOptions;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    /** The picture this symbol shows in control's document, or null when it has none. */
    public Label createLabel(ReaderControl control) {
        return control == null ? null : label;
    }
}
