package effect;

/**
 * How much of a picture is cut away at each edge, as fractions of its width or height.
 */
public final class CropRect {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public CropRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
