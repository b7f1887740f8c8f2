package app.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.ReaderControl;

import model.DocumentNode;

/**
 * A run of text on a line of the Word layout (view type 7): the part of its leaf element between
 * its offsets, drawn with the leaf's character attributes. A point on it maps to the character
 * boundary nearest to it, and an offset to the x of that boundary (the caret).
 */
public final class LeafView extends ShapeBase {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LeafView(ReaderControl control, DocumentNode element, DocumentNode parentElement) {
        super(control, element, parentElement);
    }

    @Override
    public short getType() {
        return 7;
    }

    @Override
    public void draw(Canvas canvas, int dx, int dy, float zoom) {
        String text = getText();
        if (text.isEmpty()) {
            return;
        }
        float size = 12f;
        if (style != null) {
            if (style.fontSize > 0) {
                size = style.fontSize;
            }
            paint.setColor(style.color != -1 ? style.color : 0xFF000000);
            paint.setFakeBoldText(style.bold);
            paint.setTypeface(style.italic ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT);
            paint.setUnderlineText(style.underline != 0);
            paint.setStrikeThruText(style.strike || style.strikethrough);
        } else {
            paint.setColor(0xFF000000);
        }
        paint.setTextSize(size * zoom);
        float left = dx + x * zoom;
        float top = dy + y * zoom;
        canvas.drawText(text, left, top - paint.ascent(), paint);
    }

    /**
     * The offset of the character boundary nearest to x, given in the line's coordinates; a
     * paragraph's closing line break is never passed.
     */
    @Override
    public long viewToModel(int x, int y, boolean after) {
        String text = getText();
        int last = text.endsWith("\n") ? text.length() - 1 : text.length();
        Paint measure = textPaint();
        float local = x - this.x;
        int count = Math.min(last, measure.breakText(text, true, Math.max(0f, local), null));
        if (count < last && measure.measureText(text, 0, count + 1) - local < local - measure.measureText(text, 0, count)) {
            count++;
        }
        return startOffset + count;
    }

    @Override
    public long viewToModelOnClick(int x, int y) {
        return viewToModel(x, y, false);
    }

    /** The caret at pos: the x of the boundary before it, over the run's height, in the line's coordinates. */
    @Override
    public Rectangle modelToView(long pos, Rectangle rect, boolean after) {
        String text = getText();
        int count = (int) Math.max(0, Math.min(text.length(), pos - startOffset));
        rect.x = x + Math.round(textPaint().measureText(text, 0, count));
        rect.y = y;
        rect.width = 0;
        rect.height = height;
        return rect;
    }
}
