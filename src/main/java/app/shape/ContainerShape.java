package app.shape;

import java.util.ArrayList;

/**
 * A group of shapes (type 7); its children are placed at offsetX, offsetY inside it.
 */
public class ContainerShape extends ControlShape {

    public int offsetX;
    public int offsetY;
    private final ArrayList<Shape> shapes = new ArrayList<>();

    public ContainerShape() {
        type = 7;
    }

    public void addChild(Shape shape) {
        shapes.add(shape);
    }

    public Shape[] getChildren() {
        return shapes.toArray(new Shape[0]);
    }
}
