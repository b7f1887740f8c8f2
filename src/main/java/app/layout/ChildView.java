package app.layout;

import android.graphics.Canvas;

import app.view.LayoutContext2;
import control.ControlElement;
import model.Document;
import view.LayoutContext;
import view.LineStyle;

/**
 * The text inside a shape (its text box), kept by ShapeView under the shape's id and laid out in
 * the shape's area. The readers keep no text-box text in the Word model, so a child view finds
 * nothing to place: its content is 0 wide and it draws nothing.
 */
public final class ChildView {

    /** Held while child views are built. */
    public static final Object LOCK = new Object();

    public Document document;
    public ControlElement control;
    public int shapeId;
    public LayoutContext context;
    public LineStyle state;
    public LayoutContext2 layout;
    /** The shape grows to fit the text; otherwise it keeps its own width. */
    public boolean autoFit;
    public ShapeView parent;
    /** The width of the laid-out text. */
    public int contentWidth;

    /** Lays out the shape's text; there is none in the model, so the content is empty. */
    public void doLayout() {
        contentWidth = 0;
    }

    /** Draws the laid-out text at (x, y) scaled by zoom; an empty content draws nothing. */
    public void draw(Canvas canvas, int x, int y, float zoom) {
    }

    /** Lets go of the document and the shape. */
    public void dispose() {
        document = null;
        control = null;
        parent = null;
    }
}
