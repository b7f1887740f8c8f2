package app.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.spw.system.ReaderControl;

import model.DocumentNode;

/**
 * A run of text on a line of the Word layout (view type 7): the part of its leaf element between
 * its offsets, drawn with the leaf's character attributes.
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
}
