package app.shape;

/**
 * A preset shape in the text; wrapType says how text flows around it (3 behind, 6 in front of the
 * text and the other values around it).
 */
public class AutoShape extends ControlShape {

    public short wrapType;

    public short getWrapType() {
        return wrapType;
    }
}
