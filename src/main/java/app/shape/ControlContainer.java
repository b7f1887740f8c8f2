package app.shape;

/**
 * The group of shapes held by a page shape (ControlShape.children); its mode overrides the
 * shape's own when telling a text frame (6).
 */
public class ControlContainer extends ContainerShape {
}
