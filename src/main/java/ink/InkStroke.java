package ink;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One doodle stroke on a PDF page: its points in page units, its colour (ARGB), and its width in
 * view pixels at the page scale it was drawn at.
 */
public final class InkStroke {
    public final ArrayList<PointF> points = new ArrayList<>();
    public final int color;
    public final float width;
    public final float scale;

    public InkStroke(int color, float width, float scale) {
        this.color = color;
        this.width = width;
        this.scale = scale;
    }
}
