package effect;

/**
 * How much of a picture is cut off at each edge, as fractions of its width or height (0.1 cuts a
 * tenth).
 */
public class CropRect {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
