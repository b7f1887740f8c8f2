package style;

/** One side of a paragraph border: its width and colour, dashed or solid, and its distance from the text. */
public class BorderStyle {
    public int width;
    public int color;
    public boolean dashed;
    public int inset;
}
