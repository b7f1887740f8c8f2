/*
 * Paints and hit-tests a table laid out as rows of LineView nodes, each holding BlockLeaf cells.
 * draw walks rows and cells, fills a cell's background, strokes its four edges (dashed per edge by
 * a flag) and draws the cell clipped to its rectangle; a cell's left edge follows on from the
 * previous cell's width and restarts at the cell's own x after a skipped cell. Both viewToModel
 * methods shift to table-relative coordinates, pick the row whose vertical span holds y, falling
 * back to the first row, and delegate. modelToView delegates to the node getView finds and adds
 * the table origin.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.spw.java.awt.Rectangle;

import model.DocumentNode;
import app.render.DefaultOptions;
import view.LayoutNode;

/**
 * A table node of type 9, built from paragraph attributes through ParagraphView.
 */
public final class TableView extends ParagraphView
{
    @Override
    public final void draw(Canvas g, int dx, int dy, float zoom)
    {
        // Table origin in pixels; each row's origin adds its scaled x and y to this.
        float tableX = this.x * zoom + dx;
        float tableY = this.y * zoom + dy;
        LineView lv = (LineView)this.firstChild;
        // The clip rect and the row's integer origin go to each cell's shouldDraw; a cell that
        // returns false is passed over without changing cx or w.
        Rect cr = g.getClipBounds();

        // One stroke paint serves the whole table and is switched between fill, colours and dash
        // effects per edge.
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        DefaultOptions od = DefaultOptions.INSTANCE;
        p.setColorFilter(null);

        while (lv != null) {
            float xpos, ypos, w, h, cx;

            xpos = lv.x * zoom + tableX;
            ypos = lv.y * zoom + tableY;
            h = lv.height * zoom;

            BlockLeaf ipv = (BlockLeaf)lv.firstChild;

            // While ok is true, the next drawn cell starts cx at its own x instead of after the
            // previous width.
            boolean ok = true;

            w = 0f;
            cx = 0f;
            while (ipv != null)
            {
                // The cell draw below also receives this row origin, not the cell's own origin.
                int xp = (int)xpos;
                int yp = (int)ypos;

                if (ipv.shouldDraw(cr, xp, yp, zoom))
                {
                    // skipped cells restart the x position at the next cell
                    if (ipv.chained && !ipv.justified)
                    {
                        ipv = (BlockLeaf)ipv.nextSibling;
                        ok = true;
                        continue;
                    }

                    float xp2 = ipv.x * zoom + xpos;
                    float yp2 = ipv.y * zoom + ypos;
                    // First drawn cell at x 0 with xpos 20 gives cx 20; with w 100 the next cell
                    // starts at 120 whatever its own x.
                    if (ok)
                    {
                        cx = xp2;
                        ok = false;
                    }
                    else
                        cx += w;

                    // w is the scaled size that the next cell adds to cx; the cell height is at
                    // least the row height.
                    w = ipv.getSize((byte)0) * zoom;
                    float ch = Math.max(ipv.height*zoom, h);

                    // The right edge snaps to the table's right edge when within 10 px. With
                    // tableX 20, width 300 and zoom 1, a cell ending at 314 moves to 320.
                    float xend = cx + w;
                    // snap the right edge to the table's right edge when it is close
                    if (ipv.isEmptyChain() && Math.abs(xend - (width*zoom+tableX)) <= 10)
                        xend = width*zoom+tableX;

                    // paddingTop is used as the fill colour, with -1 meaning no fill; the stroke
                    // style is reset just below.
                    if (ipv.paddingTop != -1)
                    {
                        int c = p.getColor();
                        p.setColor(ipv.paddingTop);
                        p.setStyle(Paint.Style.FILL);
                        g.drawRect(cx, yp2, xend, yp2+ch, p);
                        p.setColor(c);
                    }
                    // Dashes are 6 on and 4 off in layout units, scaled by zoom.
                    float[] phase = {6*zoom, 4*zoom};
                    p.setStyle(Paint.Style.STROKE);
                    DashPathEffect dpe = new DashPathEffect(phase, 0);
                    // The bottom, top, left and right edges take their colours from lineSpacing,
                    // paddingLeft, marginLeft and marginTop, and are dashed when fixedHeight,
                    // hasBreak, wrapped and clipped are set.
                    p.setColor(ipv.lineSpacing);
                    p.setPathEffect(ipv.fixedHeight?dpe:null);
                    g.drawLine(cx, yp2+ch, xend, yp2+ch, p);

                    p.setColor(ipv.paddingLeft);

                    p.setPathEffect(ipv.hasBreak?dpe:null);
                    g.drawLine(cx, yp2, xend, yp2, p);
                    p.setColor(ipv.marginLeft);
                    p.setPathEffect(ipv.wrapped?dpe:null);
                    g.drawLine(cx, yp2, cx, yp2+ch, p);
                    p.setColor(ipv.marginTop);
                    p.setPathEffect(ipv.clipped?dpe:null);
                    g.drawLine(xend, yp2, xend, yp2+ch, p);
                    // Clearing the effect keeps the last dash out of the next cell's fill.
                    p.setPathEffect(null);

                    // The cell content is clipped to its rectangle; the restore in finally removes
                    // the clip even if the cell's draw throws.
                    g.save();
                    try
                    {
                        g.clipRect(cx, yp2, xend, yp2+ch);
                        ipv.draw(g, xp, yp, zoom);
                    }
                    finally
                    {
                        g.restore();
                    }
                }
                ipv = (BlockLeaf)ipv.nextSibling;
            }
            lv = (LineView)lv.nextSibling;
        }
    }

    @Override
    public final long viewToModelOnClick(int x, int y)
    {
        // Coordinates become table-relative before the row search and stay so when passed to the
        // row.
        x -= this.x;
        y -= this.y;

        LayoutNode v = this.firstChild;
        // A y at or above the first row's top goes straight to the first row; otherwise rows are
        // matched on getY up to getY plus getSize(1), exclusive. Rows spanning 0 to 20 and 20 to
        // 40 send y 25 to the second row and y 50 back to the first.
        if (v != null && y > v.getY()) {
            v = this.firstChild;
            while (v != null) {
                if (y < v.getY() || y >= v.getY() + v.getSize((byte)1)) v = v.getNextSibling();
                else break;
            }
            if (v == null) v = this.firstChild;
        }
        else v = this.firstChild;
        if (v == null) return -1L;

        return v.viewToModelOnClick(x, y);
    }

    @Override
    public final Rectangle modelToView(long idx, Rectangle bounds, boolean flag)
    {
        // When getView finds no node, bounds only receives the table offset.
        LayoutNode nodes = this.getView(idx, 10, flag);
        if (nodes != null)
        {
            nodes.modelToView(idx, bounds, flag);
        }

        bounds.x += this.x;
        bounds.y += this.y;
        return bounds;
    }

    @Override
    public final long viewToModel(int x, int y, boolean flag)
    {
        // Same row selection as viewToModelOnClick, then the row resolves the model position.
        x -= this.x;
        y -= this.y;

        LayoutNode nodes = this.firstChild;
        if (nodes != null && y > nodes.getY())
        {
            nodes = this.firstChild;
            while (nodes != null)
            {
                if (y < nodes.getY() || y >= nodes.getY() + nodes.getSize((byte)1)) nodes = nodes.getNextSibling();
                else break;
            }
            if (nodes == null) nodes = this.firstChild;
        }
        else nodes = this.firstChild;
        if (nodes == null) return -1L;

        return nodes.viewToModel(x, y, flag);
    }

    @Override
    public final short getType()
    {
        // Node kind 9 identifies tables.
        return 9;
    }

    public TableView(DocumentNode paraAttr)
    {
        // All construction is left to ParagraphView.
        super(paraAttr);
    }

}
