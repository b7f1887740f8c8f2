package app.shape;

/**
 * A page shape holding text (a text box): its text, size, colour, opacity (0 to 1) and whether the
 * size shrinks to fit the box (autoSize).
 */
public class TextControl extends ControlShape {

    public String text = "";
    public float textSize = 12f;
    public int textColor = 0xFF000000;
    public float alpha = 1f;
    public boolean autoSize;
}
