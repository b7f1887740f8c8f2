package app.layout;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.spw.system.ReaderControl;

import app.view.LayoutContext2;
import model.AttributeUtil;
import model.DocumentNode;
import view.CharAttributes;
import view.LayoutContext;
import view.LayoutNode;

/** A leaf of the Word layout (a run of text, a shape): the views that show document content. */
public abstract class ShapeBase extends LayoutNode {

    public ReaderControl control;
    /** The model node that holds this leaf's node (its paragraph, or a shape's end node). */
    public DocumentNode parentElement;
    /** The character attributes the leaf is drawn with, once laid out; null before. */
    public CharAttributes style;

    public ShapeBase() {
    }

    public ShapeBase(ReaderControl control, DocumentNode element, DocumentNode parentElement) {
        this.control = control;
        this.element = element;
        this.parentElement = parentElement;
        if (element != null) {
            startOffset = element.startOffset;
            endOffset = element.endOffset;
        }
    }

    /** Binds this leaf to node (held by parent) and reads the node's character attributes into style. */
    public void attach(DocumentNode node, DocumentNode parent) {
        this.element = node;
        this.parentElement = parent;
        if (node != null) {
            startOffset = node.startOffset;
            endOffset = node.endOffset;
        }
        style = new CharAttributes();
        AttributeUtil.applyCharAttributes(style, parent == null ? null : parent.getAttribute(),
                node == null ? null : node.getAttribute());
    }

    /** Makes the next layout pass measure this leaf again (its size may have changed). */
    public void invalidateLayout() {
        if (style != null) {
            style.needsLayout = true;
        }
    }

    public ReaderControl getControl() {
        return control;
    }

    /** The document text this leaf shows. */
    public String getText() {
        if (element == null) {
            return "";
        }
        String text = element.getText();
        int from = (int) Math.max(0, startOffset - element.startOffset);
        int to = (int) Math.min(text.length(), endOffset - element.startOffset);
        return from < to ? text.substring(from, to) : "";
    }

    /**
     * Lays this run out on a line from its start offset: takes as much of its text (up to
     * paraEnd) as fits in available pixels, sets its end offset, width and height, and answers 0
     * when all of it fit, 1 when the line is full. With flags bit 0 set (the first leaf of a
     * line) at least one character is taken even without room.
     */
    public int doLayout(LayoutContext paginator, LayoutContext2 geometry, int available, int lineHeight, long paraEnd, int flags) {
        style = new CharAttributes();
        AttributeUtil.applyCharAttributes(style, parentElement == null ? null : parentElement.getAttribute(),
                element == null ? null : element.getAttribute());
        long end = element == null ? startOffset : Math.min(element.endOffset, paraEnd);
        endOffset = Math.max(startOffset, end);
        String text = getText();
        Paint paint = textPaint();
        int count = paint.breakText(text, true, Math.max(0, available), null);
        int result = 0;
        if (count < text.length()) {
            result = 1;
            if (count == 0 && (flags & 1) != 0) {
                count = 1;
            }
            endOffset = startOffset + count;
        }
        width = Math.round(measureTextWidth());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        height = (int) Math.ceil(metrics.descent - metrics.ascent);
        return result;
    }

    /** The width of this run's text between its offsets, in the paint its attributes give. */
    public float measureTextWidth() {
        String text = getText();
        return text.isEmpty() ? 0f : textPaint().measureText(text);
    }

    /** A paint for this run's character attributes (12 px plain text before layout). */
    protected Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float size = style != null && style.fontSize > 0 ? style.fontSize : 12f;
        paint.setTextSize(size);
        if (style != null) {
            paint.setFakeBoldText(style.bold);
            paint.setTypeface(style.italic ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT);
        }
        return paint;
    }
}
