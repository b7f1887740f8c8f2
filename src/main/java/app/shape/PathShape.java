package app.shape;

/**
 * A freeform shape (type 2) drawn from its path.
 */
public class PathShape extends ControlShape {

    public PathShape() {
        type = 2;
    }
}
