/*
 * Lays out and paints one shape element on a page. doLayout decides visibility from the view type,
 * the shape's mode, whether the node three levels up is of type 11, and the top four bits of stamp
 * + 1. It then sets offsets, or for text shapes measures and fits the text into textPaint and
 * bounds, and builds child views keyed by shape id. draw handles visible shapes and passes hidden
 * ones to drawContent, which also draws text and pulls header/footer borders inside the clip. Both
 * pick the container, path (2), layer (5) or symbol (0) branch, then draw the element's child view
 * rotated about the bounds centre.
 */
package app.layout;

import view.LayoutNode;
import view.LayoutContext;
import app.view.LayoutContext2;
import view.LineStyle;
import model.Document;
import model.DocumentNode;
import control.ControlElement;
import app.shape.ControlShape;
import app.render.DefaultOptions;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.ReaderControl;

/**
 * Layout node for one shape element, type 13. doLayout decides visibility. When visible,
 * draw places the element's bounds at the scaled offset. Otherwise drawing goes through
 * drawContent, which also handles text shapes and header/footer borders. Child views live in
 * childViews, keyed by shape id.
 */
public final class ShapeView extends ShapeBase
{
    /**
     * Allocates bounds here because draw, drawContent and doLayout write into it without a null
     * check.
     */
    public ShapeView()
    {
        this.bounds = new android.graphics.Rect();
    }

    /**
     * Hands the control and node range to ShapeBase; bounds still has to be allocated for the same
     * reason as in the no-argument constructor.
     */
    public ShapeView(ReaderControl control, DocumentNode start, DocumentNode end)
    {
        super(control, start, end);
        this.bounds = new android.graphics.Rect();
    }

    /**
     * Hidden shapes go to drawContent and return at once, so the block under the second visibility
     * check runs only for visible shapes.
     */
    @Override
    public final synchronized void draw(Canvas g, int dx, int dy, float zoom)
    {
        if (!visible)
        {
            drawContent(g, dx, dy, zoom);
            return;
        }

        if (visible)
        {
            // Offsets are in layout units and are scaled before the pixel origin is added. offsetX
            // 40 at zoom 1.5 with dx 10 gives 70.
            int left = (int)(x * zoom) + dx;
            int top = (int)(y * zoom) + dy;
            // r is in layout units, so right and bottom add the scaled size to the pixel left and
            // top: left 70, width 100 at zoom 1.5 gives right 220.
            Rectangle r = element.getBounds();
            this.bounds.set(left, top, (int)(left + r.width * zoom), (int)(top + r.height * zoom));

            // Render container, symbol, or layer content
            app.shape.ControlContainer cn = element.children;
            // The branches are checked in order and exclude each other: an element with children
            // draws them and skips its own path, layer or symbol rendering whatever its type.
            if (cn != null)
            {
                drawChildren(g, cn, this.bounds, zoom);
            }
            else if (element.getType() == 2) // path
            {
                // getRenderId walks up the parent chain to the nearest PageNode and yields -1 when
                // there is none.
                app.path.PathRenderer.render(g, getControl(), getRenderId(), element, this.bounds, zoom);
            }
            else if (element.getType() == 5) // layer
            {
                // Type 5 elements are cast to LayerControl; a null layer draws nothing.
                app.shape.LayerControl lc = (app.shape.LayerControl)element;
                app.layer.Layer layer = lc.layer;
                if (layer != null) {
                    // The scale is set before drawing so the layer fills the pixel bounds at the
                    // current zoom, using the shared default paint.
                    layer.setScale(zoom);
                    layer.draw(g, getControl(), this.bounds.left, this.bounds.top,
                            this.bounds.width(), this.bounds.height(), DefaultOptions.INSTANCE.getPaint());
                }
            }
            else if (element.getType() == 0 && element instanceof app.shape.SymbolControl) // symbol
            {
                // The instanceof test guards this cast; a type 0 element of another class falls
                // through and draws nothing in this chain.
                app.shape.SymbolControl tc = (app.shape.SymbolControl) element;
                app.shape.SymbolShape symbol = tc.symbol;
                if (symbol != null) {
                    app.render.ShapeRendererUtil.drawSymbol(g, getControl(), getRenderId(), symbol, this.bounds, zoom);

                    // Render picture from symbol if present
                    app.dispatch.Label label = symbol.createLabel(getControl());
                    if (label != null) {
                        label.rotation = symbol.rotation;
                        app.dispatch.PictureKit.INSTANCE.drawPictureWithFallback(
                                g, getControl(), getRenderId(), label,
                                this.bounds.left, this.bounds.top, zoom,
                                r.width * zoom,
                                r.height * zoom,
                                symbol.pictureOptions);
                    }
                }
            }

            // Render child views
            if (this.childViews.size() > 0)
            {
                // Child views are stored under the boxed shape id by createChildViews, which skips
                // negative ids, so a negative id has nothing to find.
                int idx = element.id;
                if (idx >= 0)
                {
                    ChildView cv = (ChildView)this.childViews.get(idx);
                    if (cv != null)
                    {
                        // The restore sits in finally so the rotation cannot leak into later
                        // drawing on the same canvas if the child view throws.
                        g.save();
                        try
                        {
                            // Canvas.rotate takes degrees; the pivot is the centre of the pixel
                            // bounds computed above.
                            float st = element.rotation;
                            g.rotate(st, this.bounds.exactCenterX(), this.bounds.exactCenterY());
                            // The child view gets the unrotated origin left, top; the canvas
                            // rotation around the shape centre turns it.
                            cv.draw(g, left, top, zoom);
                        }
                        finally
                        {
                            g.restore();
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws shapes that doLayout left hidden, including text shapes. The whole body is inside a
     * catch that prints the stack trace, so a failure here ends this shape's drawing without
     * reaching the caller. doLayout must have run first, because the text branch reads layout,
     * textPaint and bounds as it left them.
     */
    public final synchronized void drawContent(Canvas g, int dx, int dy, float zoom)
    {
        try
        {
            // The same scaled origin as draw; the text branch ignores it and centres on the page
            // content area instead.
            int left = (int)(x * zoom) + dx;
            int top = (int)(y * zoom) + dy;
            Rectangle r = element.getBounds();

            // The text branch returns after drawing, so text shapes with text skip the child
            // views. A text shape with null or empty text falls through to the child-view block,
            // with bounds as doLayout left it.
            if (element instanceof app.shape.TextControl)
            {
                // Text shapes: draw the text centred in the layout area, rotated with the shape
                String text = ((app.shape.TextControl)element).text;
                if (text != null && text.length() > 0)
                {
                    g.save();
                    try
                    {
                        // The measured size is saved and put back so the next call starts from the
                        // same unscaled size; the drawn size is textSize times zoom.
                        float savedTextSize = this.textPaint.getTextSize();
                        this.textPaint.setTextSize(((app.shape.TextControl)element).textSize * zoom);
                        float rotation = element.rotation;

                        // k and l are half the content width and height, m and ff the content
                        // centre in layout units: pageWidth 600 with margins 50 and 50 gives k 250
                        // and m 300, which at zoom 2 with dx 0 becomes sx 600.
                        float k = (this.layout.pageWidth - this.layout.leftMargin - this.layout.rightMargin) / 2f;
                        float l = (this.layout.pageHeight - this.layout.topMargin - this.layout.bottomMargin) / 2f;
                        float m = this.layout.leftMargin + k;
                        float ff = this.layout.topMargin + l;
                        float sx = m * zoom + dx;
                        float sy = ff * zoom + dy;
                        // Translating to the centre and then rotating about the origin turns the
                        // text about the content-area centre, not about the shape.
                        g.translate(sx, sy);
                        g.rotate(rotation, 0f, 0f);
                        // bounds still holds the text bounds measured in doLayout, so the
                        // text starts half that width left of the centre.
                        float textX = -bounds.width() * zoom / 2f;
                        // Canvas.drawText treats y as the baseline, so the text sits above the
                        // horizontal centre line by its ascent.
                        g.drawText(text, textX, 0f, this.textPaint);

                        this.textPaint.setTextSize(savedTextSize);
                    }
                    finally
                    {
                        g.restore();
                    }
                    return;
                }
            }
            else
            {
                // Non-text shapes recompute the pixel bounds on every call, overwriting whatever
                // doLayout measured into the shared rect.
                this.bounds.set(left, top, (int)(left + r.width * zoom), (int)(top + r.height * zoom));

                // Header/footer text frames are drawn on a translucent layer
                boolean hfLayer = false;
                try
                {
                    // This tests the top four bits of stamp + 1, the same test doLayout and
                    // drawBottomBorder use; only the values 1 and 2 take the header/footer path.
                    long _hfSid = (stamp + 1L) & 0xF000000000000000L;
                    if ((_hfSid == 0x1000000000000000L || _hfSid == 0x2000000000000000L)
                            && hasTextFrame()) {
                        try {
                            // saveLayerAlpha with 0x50 composites everything drawn until the
                            // matching restore at 80 of 255 opacity; the restore is in the finally
                            // further down.
                            g.saveLayerAlpha(0, 0, g.getWidth(), g.getHeight(), 0x50);
                        } catch (Exception _hfLayerE) {}
                        hfLayer = true;
                    }
                } catch (Exception _hfE) {}
                // This try keeps the layer from saveLayerAlpha paired with its restore even if a
                // renderer below throws.
                try {
                // When the bottom border would reach past the clip bottom by at most its width + 2 px,
                // pull the bottom edge in so the border stays inside the clip.
                android.graphics.Rect _hfBrd = this.bounds;
                long _hfSid2 = (stamp + 1L) & 0xF000000000000000L;
                if ((_hfSid2 == 0x1000000000000000L || _hfSid2 == 0x2000000000000000L)) {
                    try {
                        if (this.element != null && this.element.hasBorder()
                                && this.element.border != null) {
                            // bw is half the scaled border width rounded up, at least 1: width 3
                            // at zoom 1.5 gives ceil(2.25) = 3.
                            int bw = Math.max(1, (int) Math.ceil(Math.max(1, this.element.border.width) * zoom / 2f));
                            android.graphics.Rect sfClip = g.getClipBounds();
                            if (sfClip != null) {
                                // With clip bottom 500 and bw 3, brdBot is 496; a bottom of 500
                                // overflows by 4, which is at most 5, so the bottom moves to 496.
                                // An overflow of 6 leaves it unchanged.
                                int brdBot = sfClip.bottom - 1 - bw;
                                if (_hfBrd.bottom > brdBot) {
                                    int overflow = _hfBrd.bottom - brdBot;
                                    if (overflow > 0 && overflow <= bw + 2) {
                                        _hfBrd = new android.graphics.Rect(_hfBrd);
                                        // The max keeps the adjusted rect at least one pixel tall.
                                        _hfBrd.bottom = Math.max(_hfBrd.top + 1, _hfBrd.bottom - overflow);
                                    }
                                }
                            }
                        }
                    } catch (Exception _hfBrdE) {
                        // A failure is only logged at debug level and drawing continues with
                        // _hfBrd as it stood.
                        android.util.Log.d("ShapeView", "HF border clip fix(draw): e=" + _hfBrdE.getMessage());
                    }
                }
                // Unlike draw, a container here also renders the element's own path before its
                // children, both into the adjusted rect.
                app.shape.ControlContainer cn = element.children;
                if (cn != null)
                {
                    app.path.PathRenderer.render(g, getControl(), getRenderId(), element, _hfBrd, zoom);
                    drawChildren(g, cn, _hfBrd, zoom);
                    // redraw the bottom border after the children so they do not cover it
                    drawBottomBorder(g, _hfBrd, zoom);
                }
                else if (element.getType() == 2) // path
                {
                    // Paths use the adjusted rect and then get their bottom border redrawn as
                    // well.
                    app.path.PathRenderer.render(g, getControl(), getRenderId(), element, _hfBrd, zoom);
                    drawBottomBorder(g, _hfBrd, zoom);
                }
                else if (element.getType() == 5) // layer
                {
                    // The layer and symbol branches draw into this.bounds, not _hfBrd, so the clip
                    // pull-in affects only containers and paths.
                    app.shape.LayerControl lc = (app.shape.LayerControl)element;
                    app.layer.Layer layer = lc.layer;
                    if (layer != null) {
                        layer.setScale(zoom);
                        layer.draw(g, getControl(), this.bounds.left, this.bounds.top,
                                this.bounds.width(), this.bounds.height(), DefaultOptions.INSTANCE.getPaint());
                    }
                }
                else if (element.getType() == 0 && element instanceof app.shape.SymbolControl) // symbol
                {
                    app.shape.SymbolControl tc = (app.shape.SymbolControl) element;
                    app.shape.SymbolShape symbol = tc.symbol;
                    if (symbol != null) {
                        app.render.ShapeRendererUtil.drawSymbol(g, getControl(), getRenderId(), symbol, this.bounds, zoom);

                        // Render picture from symbol if present
                        app.dispatch.Label label = symbol.createLabel(getControl());
                        if (label != null) {
                            label.rotation = symbol.rotation;
                            app.dispatch.PictureKit.INSTANCE.drawPictureWithFallback(
                                    g, getControl(), getRenderId(), label,
                                    this.bounds.left, this.bounds.top, zoom,
                                    r.width * zoom,
                                    r.height * zoom,
                                    symbol.pictureOptions);
                        }
                    }
                }

                } finally {
                // Closing the layer here composites the translucent header/footer content onto the
                // canvas.
                if (hfLayer) { g.restore(); }
                }
            }

            // Render child views
            if (this.childViews.size() > 0)
            {
                // Same lookup as in draw: only ids of zero or more can have a stored child view.
                int idx = element.id;
                if (idx >= 0)
                {
                    ChildView cv = (ChildView)this.childViews.get(idx);
                    if (cv != null)
                    {
                        g.save();
                        try
                        {
                            float st = element.rotation;
                            // The pivot is the centre of this.bounds, which for text shapes is the
                            // text measurement from doLayout, not a pixel rect.
                            g.rotate(st, this.bounds.exactCenterX(), this.bounds.exactCenterY());
                            // Unlike draw, the child view origin here is left, top as computed in
                            // this method.
                            cv.draw(g, left, top, zoom);
                        }
                        finally
                        {
                            g.restore();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The exception is printed and the method returns normally, so the caller goes on
            // drawing other nodes.
            ex.printStackTrace();
        }
    }

    @Override
    public final short getType()
    {
        // The constant 13 identifies this node kind; doLayout compares an ancestor's type against
        // 11 in the same way.
        return 13;
    }
    /**
     * createChildViews stops once this many ids are being built at once on the current thread.
     */
    private static final int MAX_CHILDVIEW_DEPTH = 16; // nesting limit for child view creation

    @Override
    public final void dispose()
    {
        // The parent class is disposed first; then each child view is disposed and the table
        // cleared, so a later draw finds no child views.
        super.dispose();
        if (this.childViews != null)
        {
            java.util.Hashtable childViewsList = this.childViews;
            java.util.Set ivs = childViewsList.keySet();
            java.util.Iterator iv = ivs.iterator();
            while (iv.hasNext())
            {
                // Keys are Integer because put autoboxes the int id; get(idx) autoboxes again to
                // find the same entry.
                int idx = ((Integer)iv.next()).intValue();
                ChildView cv = (ChildView)childViewsList.get(idx);
                if (cv != null) cv.dispose();
            }
            childViewsList.clear();
        }
    }

    // Redraws the bottom border of a header/footer shape when the shape reaches
    // the bottom of the clip area (line types 1, 202 and 2 only, always solid).
    public final void drawBottomBorder(Canvas g, android.graphics.Rect bounds, float zoom)
    {
        // Missing canvas, rect or element returns silently without drawing.
        if (g == null || bounds == null || this.element == null) return;
        try
        {
            // layout is null until doLayout has run.
            if (layout == null) return;
            long sid = (this.stamp + 1L) & 0xF000000000000000L;
            if (sid != 0x1000000000000000L && sid != 0x2000000000000000L) return;
            if (!this.element.hasBorder()) return;
            if (this.element.border == null || this.element.border.color == null) return;
            int lt = this.element.lineType;
            if (lt != 1 && lt != 202 && lt != 2) return;

            android.graphics.Rect ac = g.getClipBounds();
            if (ac == null) return;

            // bw is at least 1 even for a zero or negative border width; the stroke is the full
            // scaled width and cap is half of it rounded up. Width 2 at zoom 1.25 gives rawW 2.5
            // and cap ceil(1.25) = 2.
            int bw = Math.max(1, this.element.border.width);
            float rawW = bw * zoom;
            int drawW = Math.max(1, (int) Math.ceil(rawW / 2f));
            int cap = drawW;

            // Only needed when the border reaches the bottom of the clip area.
            if (bounds.bottom + cap < ac.bottom) return;

            // The shared default paint is altered below, so its colour, style, stroke width, path
            // effect and alpha are saved first and put back in finally. With clip bottom 500 and
            // cap 2, a bounds bottom of 497 returns above (499 < 500), while 498 reaches here.
            Paint p = DefaultOptions.INSTANCE.getPaint();
            int savedColor = p.getColor();
            Paint.Style savedStyle = p.getStyle();
            float savedStrokeW = p.getStrokeWidth();
            android.graphics.PathEffect savedPE = p.getPathEffect();
            int savedAlpha = p.getAlpha();
            try
            {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(rawW);
                p.setPathEffect(null);
                p.setAlpha(savedAlpha);
                p.setColor(this.element.border.color.argb);
                // The line centre sits cap above the lower of the bounds bottom and the clip
                // bottom minus one, so the half-width stroke stays inside: bottom 510, clip bottom
                // 500 and cap 2 give min(508, 497) = 497. The ends are inset by cap on both sides.
                float yPtLine = (float) Math.min(bounds.bottom - cap, ac.bottom - cap - 1);
                g.drawLine(bounds.left + cap, yPtLine, bounds.right - cap, yPtLine, p);
            }
            finally
            {
                p.setColor(savedColor);
                p.setStyle(savedStyle);
                p.setStrokeWidth(savedStrokeW);
                p.setPathEffect(savedPE);
                p.setAlpha(savedAlpha);
            }
        }
        catch (Exception fe)
        {
            // Any failure is logged at debug level and nothing is rethrown.
            android.util.Log.d("ShapeView", "HF bottom border fallback: e=" + fe.getMessage());
        }
    }

    /**
     * Draws a container's children into the host rect hb. Each child rect is hb's origin plus this
     * container's scaled offset plus the child's scaled x and y. Nested containers recurse with
     * the same hb, so their offsets are not added to their parent's. Only types 7, 0 and 2 are
     * drawn.
     */
    public final void drawChildren(Canvas g, app.shape.ContainerShape cn, android.graphics.Rect hb, float zoom)
    {
        if (cn == null) return;
        // A null child array draws nothing.
        app.shape.Shape[] shapes = cn.getChildren();
        if (shapes == null) return;

        // tmp is reused for every child; each branch resets it before filling in the four edges.
        android.graphics.Rect tmp = new android.graphics.Rect();
        int baseX = (int)(cn.offsetX * zoom);
        int baseY = (int)(cn.offsetY * zoom);

        for (app.shape.Shape sh : shapes)
        {
            // Type 7 children are cast to ContainerShape and drawn recursively into the same hb.
            if (sh.getType() == 7) // container
            {
                drawChildren(g, (app.shape.ContainerShape)sh, hb, zoom);
            }
            else if (sh.getType() == 0) // symbol
            {
                tmp.setEmpty();
                app.shape.Shape s = sh;
                Rectangle r = s.getBounds();
                // hb.left 100, container offsetX 10 and r.x 20 at zoom 2 give 100 + 20 + 40 = 160.
                int left = hb.left + baseX + (int)(r.x * zoom);
                int top = hb.top + baseY + (int)(r.y * zoom);
                int right = (int)(left + r.width * zoom);
                int bottom = (int)(top + r.height * zoom);
                tmp.left = left;
                tmp.top = top;
                tmp.right = right;
                tmp.bottom = bottom;

                // A SymbolControl is unwrapped to its symbol, and a null symbol is skipped; any
                // other type 0 shape is cast straight to SymbolShape.
                if (sh instanceof app.shape.SymbolControl) sh = ((app.shape.SymbolControl)sh).symbol;
                if (sh != null) {
                    app.shape.SymbolShape symbol = (app.shape.SymbolShape)sh;
                    // The symbol is drawn into the child rect tmp, and its picture below is
                    // placed at the same child rect.
                    app.render.ShapeRendererUtil.drawSymbol(g, getControl(), getRenderId(), symbol, tmp, zoom);

                    // Render the symbol's picture if present
                    app.dispatch.Label label = symbol.createLabel(getControl());
                    if (label != null) {
                        // Rotation and picture size come from sh, which after unwrapping is the
                        // symbol rather than the control.
                        label.rotation = sh.getRotation();
                        app.dispatch.PictureKit.INSTANCE.drawPictureWithFallback(
                                g, getControl(), getRenderId(), label,
                                tmp.left, tmp.top, zoom,
                                sh.getBounds().width * zoom,
                                sh.getBounds().height * zoom,
                                symbol.pictureOptions);
                    }
                }
            }
            else if (sh.getType() == 2) // path
            {
                tmp.setEmpty();
                app.shape.Shape s = sh;
                Rectangle r = s.getBounds();
                tmp.left = hb.left + baseX + (int)(r.x * zoom);
                tmp.top = hb.top + baseY + (int)(r.y * zoom);
                tmp.right = (int)(tmp.left + r.width * zoom);
                tmp.bottom = (int)(tmp.top + r.height * zoom);
                // Type 2 children are cast to PathShape here and to ControlShape for the id lookup
                // below.
                app.path.PathRenderer.render(g, getControl(), getRenderId(), (app.shape.PathShape)sh, tmp, zoom);

                // A path child's view is drawn at the child rect's origin with no canvas rotation,
                // unlike the element-level child view in draw and drawContent.
                int idx = ((ControlShape)sh).id;
                if (idx >= 0)
                {
                    ChildView cv = (ChildView)this.childViews.get(idx);
                    if (cv != null) cv.draw(g, tmp.left, tmp.top, zoom);
                }
            }
        }
    }

    /**
     * Mode 6 on the element's container, or on the element itself when it has none, marks a text
     * frame; a null element gives false. drawContent uses it to choose the translucent layer and
     * doLayout to shift offsetY.
     */
    public final boolean hasTextFrame()
    {
        ControlShape cs = this.element;
        if (cs == null) return false;
        app.shape.ControlContainer cn = cs.children;
        if (cn != null) return cn.mode == 6;
        return cs.mode == 6;
    }

    /**
     * With a non-null children container it only walks the children: containers recurse with cs
     * null, control shapes recurse with their own children. A view is created only in the call
     * where children is null, so leaf control shapes get views and shapes with children do not.
     * parentExcludeSet is shared by the whole walk.
     */
    public final void createChildViews(ControlShape cs, app.shape.ControlContainer children, java.util.HashSet parentExcludeSet)
    {
        if (children != null)
        {
            app.shape.Shape[] shapes = children.getChildren();
            if (shapes == null) return;
            // the exclude set is shared through the whole recursion
            for (app.shape.Shape shape : shapes)
            {
                // Type 7 children recurse as containers with no shape of their own.
                if (shape.getType() == 7) // container
                    createChildViews(null, (app.shape.ControlContainer)shape, parentExcludeSet);
                else if (shape instanceof ControlShape)
                {
                    ControlShape childShape = (ControlShape)shape;
                    createChildViews(childShape, childShape.children, parentExcludeSet);
                }
            }
            return;
        }

        // A null shape with no children has nothing to build.
        if (cs == null) return;

        int idx = cs.id;
        if (idx < 0) return; // shapes without an id get no child view

        // each id is handled only once per pass
        if (parentExcludeSet.contains(idx)) return;
        // The id is recorded before the view is built, so a duplicate id later in the same pass is
        // skipped even if this build fails.
        parentExcludeSet.add(idx);

        // ids whose child view is being built on this thread
        ThreadLocal localActiveKeys = activeKeys;
        // If get returns null, a fresh set is created and stored for this thread.
        java.util.Set keys = (java.util.Set)localActiveKeys.get();
        if (keys == null)
        {
            keys = new java.util.HashSet();
            localActiveKeys.set(keys);
        }
        // If building a child view re-enters this method on the same thread for an id still being
        // built, that inner call returns here.
        if (keys.contains(Integer.valueOf(idx))) return; // already in ChildView creation for this shape
        // With 16 ids already being built on this thread, no deeper view is created.
        if (keys.size() >= MAX_CHILDVIEW_DEPTH) return; // depth limit

        // The id is removed in finally, so an exception during the child's layout does not block
        // that id in later passes.
        keys.add(Integer.valueOf(idx));
        try
        {
            Object lock = ChildView.LOCK;
            ControlElement control = getControlElement();
            Document doc = getDocument();

            // Document, control, id, contexts and autoFit are set before doLayout; parent is
            // assigned only after layout.
            ChildView view = new ChildView();
            view.document = doc;
            view.control = control;
            view.shapeId = idx;
            view.context = new LayoutContext();
            view.state = new LineStyle();
            LayoutContext2 childLayout = new LayoutContext2();
            view.layout = childLayout;
            view.autoFit = cs.autoFit;
            view.doLayout();

            view.parent = this;

            // put replaces any view already stored under this id.
            this.childViews.put(idx, view);

            // With autoFit the shape's width becomes the child's content width plus the child
            // layout's margins: content 200 with margins 10 and 10 gives 220.
            if (cs.autoFit)
                cs.getBounds().width = view.contentWidth + childLayout.leftMargin + childLayout.rightMargin;
        }
        finally
        {
            keys.remove(Integer.valueOf(idx));
        }
    }

    /** Places the shape in its layout area: its bounds count from the area's left and top margins. */
    private void layoutShape(ControlShape cs, LayoutContext2 ac)
    {
        // The bounds count from the margins: leftMargin 30 and r.x 15 give offsetX 45.
        Rectangle r = cs.getBounds();
        this.offsetX = ac.leftMargin + r.x;
        this.offsetY = ac.topMargin + r.y;
    }

    /** The number of the page the shape lies on (its pictures' cache key); -1 before layout. */
    public final int getRenderId()
    {
        // Starts at the direct parent and climbs through getParentView until a PageNode is found.
        for (LayoutNode node = this.parent; node != null; node = node.getParentView())
        {
            if (node instanceof PageNode) return ((PageNode) node).getPageNumber();
        }
        return -1;
    }

    public ControlElement getControlElement()
    {
        // Resolution of the control element is left to ControlHolder.
        return ControlHolder.controlElementOf(this);
    }

    /** The document of the view this shape is laid out for, or null. */
    public Document getDocument()
    {
        ControlElement control = getControlElement();
        return control == null ? null : control.getDocument();
    }

    public final boolean isDrawable()
    {
        // Mirrors the visibility doLayout decided.
        return this.visible;
    }

    @Override
    public final long viewToModel(int n, int hb, boolean flag)
    {
        // Coordinates are ignored: any point maps to the shape's own stamp.
        return this.stamp;
    }

    @Override
    public final Rectangle modelToView(long idx, Rectangle bounds, boolean flag)
    {
        // The caller's rectangle is shifted in place by the offsets and returned; idx and flag are
        // unused.
        bounds.x += this.offsetX;
        bounds.y += this.offsetY;
        return bounds;
    }

    @Override
    public final long viewToModelOnClick(int x, int y)
    {
        // Clicks on this node do not resolve to a model position.
        return -1L;
    }

    /**
     * Returns 0 when child views were built, which happens when bit 0 of flag is set or the
     * content width fits pageWidth; otherwise 1.
     */
    @Override
    public final int doLayout(LayoutContext context, LayoutContext2 ac, int pageWidth, int currentY, long stamp, int flag)
    {
        int result = 1;
        this.layout = ac;
        ControlShape cs = this.element;

        // This local autoFit means mode 2 or -1; it is separate from cs.autoFit, which
        // createChildViews reads.
        boolean autoFit = cs.mode == 2 || cs.mode == -1;

        // This is the starting value; the chain below overrides it: text shapes are hidden, shapes
        // three levels under a type 11 node are shown, and shapes whose stamp + 1 has top bits 1
        // or 2 are shown only for mode 2.
        this.visible = (context.viewType == 1) || autoFit;

        long sid = (this.stamp + 1L) & 0xF000000000000000L;
        boolean hfContext = false;
        // Climbs three parent links; a null link at any step leaves hfContext false.
        LayoutNode ancestor = this.parent;
        if (ancestor != null) ancestor = ancestor.parent;
        if (ancestor != null) ancestor = ancestor.parent;
        if (ancestor != null && ancestor.getType() == 11)
            hfContext = true;

        // Text shapes are drawn through the text path of drawContent
        if (cs instanceof app.shape.TextControl)
        {
            this.visible = false;
        }
        else if (hfContext)
        {
            // In header/footer layout context, force visible regardless of autoFit
            this.visible = true;
        }
        else if (sid == 0x1000000000000000L || sid == 0x2000000000000000L)
        {
            this.visible = (cs.mode == 2);
        }

        Rectangle bounds = cs.getBounds();
        int contentWidth;
        // Visible header/footer shapes with a mode other than 2 get placed here; mode 2 falls to
        // the plain visible branch below.
        if (this.visible && hfContext && cs.mode != 2)
        {
            int nWidth = bounds.width;
            int nHeight = bounds.height;
            this.width = nWidth;
            this.height = nHeight;
            contentWidth = nWidth;

            // Outside view type 1, the offset from the margins is made relative by subtracting the
            // x of every ancestor: offsetX 45 under ancestors at x 10 and 20 becomes 15. In view
            // type 1, offsetX changes only for styleKind 5.
            if (context.viewType != 1)
            {
                layoutShape(cs, ac);
                // Make the x position relative by subtracting the x offsets of the enclosing nodes
                int offset = 0;
                LayoutNode node = this.parent;
                while (node != null)
                {
                    offset += node.getX();
                    node = node.getParentView();
                }
                this.offsetX -= offset;
            }
            else
            {
                // Root-level header/footer shapes: use the shape's own x position
                if (cs.styleKind == 5)
                    this.offsetX = bounds.x + pageWidth;
            }
        }
        else if (this.visible)
        {
            // Visible shapes take their size from the bounds; contentWidth is compared with
            // pageWidth at the end.
            int nWidth = bounds.width;
            int nHeight = bounds.height;
            this.width = nWidth;
            this.height = nHeight;
            contentWidth = nWidth;
        }
        else
        {
            if (cs instanceof app.shape.TextControl)
            {
                app.shape.TextControl tc = (app.shape.TextControl)cs;
                // A new anti-aliased paint is made on each layout of a hidden text shape;
                // drawContent reads it.
                this.textPaint = new Paint();
                this.textPaint.setAntiAlias(true);
                DefaultOptions od = DefaultOptions.INSTANCE;
                this.textPaint.setColorFilter(null);

                String tt = tc.text;
                if (tt != null && tt.length() > 0)
                {
                    int k = tt.length();

                    // Auto-size starts from the available width divided by the character count:
                    // 500 pixels for 10 characters gives size 50. k is above zero here, so the
                    // division is defined.
                    int availWidth = ac.pageWidth - ac.leftMargin - ac.rightMargin;
                    int textWidth, textHeight;

                    if (tc.autoSize)
                    {
                        int fontSize = availWidth / k;

                        this.textPaint.setTextSize(fontSize);

                        android.graphics.Rect tb = this.bounds;
                        this.textPaint.getTextBounds(tt, 0, k, tb);

                        // Growing keeps the last size that was still narrower: if 50 measures 480,
                        // 51 measures 495 and 52 measures 505 against 500, the loop stops at 52
                        // and fontSize is set back to 51.
                        if (tb.width() < availWidth)
                        {
                            // grow until the text reaches the width, keep the size before that
                            int lastSize = fontSize;
                            while (tb.width() < availWidth)
                            {
                                int nextSize = fontSize + 1;
                                this.textPaint.setTextSize(nextSize);
                                this.textPaint.getTextBounds(tt, 0, k, tb);
                                lastSize = fontSize;
                                fontSize = nextSize;
                            }
                            fontSize = lastSize;
                        }
                        else if (tb.width() > availWidth)
                        {
                            // shrink until the text fits, keep the fitting size
                            int nextSize = fontSize;
                            // Ends on the first size that fits. If 30 and 29 are too
                            // wide and 28 fits, fontSize becomes 28.
                            while (tb.width() > availWidth)
                            {
                                int smallerSize = nextSize - 1;
                                this.textPaint.setTextSize(smallerSize);
                                this.textPaint.getTextBounds(tt, 0, k, tb);
                                fontSize = smallerSize;
                                nextSize = smallerSize;
                            }
                        }
                        // The fitted size is written back to the model, where drawContent
                        // multiplies it by zoom.
                        tc.textSize = fontSize;
                        this.textPaint.setTextSize(fontSize);
                    }
                    else
                    {
                        this.textPaint.setTextSize(tc.textSize);
                    }

                    // Apply text color and alpha
                    this.textPaint.setColor(tc.textColor);
                    // tc.alpha is a 0 to 1 fraction: 0.5 gives Math.round(127.5) = 128. It is set
                    // after the colour so it replaces the colour's own alpha.
                    int alpha = Math.round(tc.alpha * 255);
                    this.textPaint.setAlpha(alpha);

                    // The final measurement stays in this.bounds; drawContent's text branch uses
                    // its width to centre the text.
                    android.graphics.Rect tb = this.bounds;
                    this.textPaint.getTextBounds(tt, 0, k, tb);
                    textWidth = tb.width();
                    textHeight = tb.height();

                    // Centres the measured text on the whole page in layout units: page width 600
                    // and text width 200 give offsetX 200.
                    this.offsetX = (ac.pageWidth - textWidth) / 2;
                    this.offsetY = (ac.pageHeight - textHeight) / 2;
                }
            }
            else
            {
                // Hidden non-text shapes are placed from the margins; text frames whose stamp + 1
                // has top bits 1 are pushed down by extraY.
                layoutShape(cs, ac);
                if (hasTextFrame())
                {
                    if (sid == 0x1000000000000000L)
                        this.offsetY += ac.extraY;
                }
            }
            // Hidden shapes report zero width, so child views are built whenever pageWidth is zero
            // or more.
            contentWidth = 0;
        }

        // nextStamp is one past this shape's stamp.
        this.nextStamp = this.stamp + 1L;
        if ((flag & 1) == 1 || contentWidth <= pageWidth)
        {
            // Each layout pass starts a new exclude set, so ids seen in an earlier pass are
            // handled again.
            this.createChildViews(cs, cs.children, new java.util.HashSet());
            result = 0;
        }
        return result;
    }
    @Override
    public final int getWidth()
    {
        // Zero for a missing element or a hidden shape; otherwise the element's current bounds
        // width rather than the stored width field.
        int length = 0;
        if (this.element == null) return length;
        return this.visible ? this.element.getBounds().width : length;
    }
    @Override
    public final int getHeight()
    {
        // Same rule as getWidth, using the bounds height.
        int length = 0;
        if (this.element == null)
        {
            return length;
        }
        return this.visible ? this.element.getBounds().height : length;
    }
    /**
     * Static and per thread: every ShapeView on a thread shares one set, so the depth limit counts
     * nested builds across shapes.
     */
    public static final ThreadLocal activeKeys = new ThreadLocal() {
        @Override public final Object initialValue() { return new java.util.HashSet(); }
    };

    /**
     * Set by doLayout, read by drawContent's text branch and checked for null by drawBottomBorder.
     */
    public LayoutContext2 layout;
    /**
     * draw, drawContent and doLayout dereference this without a null check, so it must be set
     * before they run; getWidth, getHeight, hasTextFrame and drawBottomBorder handle null.
     */
    public ControlShape element;

    /**
     * Written by doLayout; read by draw, isDrawable, getWidth and getHeight.
     */
    public boolean visible;

    /** The paint of a text shape's text, made when the shape is measured. */
    public Paint textPaint;

    /** Where the shape's content sits inside its layout area. */
    public int offsetX;
    public int offsetY;

    /** The model offset of the shape, and the one after it. */
    public long stamp;
    public long nextStamp;

    /** The shape flows with the text; a shape that is not inline floats on its page. */
    public boolean inline;

    /**
     * Maps boxed shape ids to child views; createChildViews fills it, both draw paths and
     * drawChildren read it, and dispose empties it.
     */
    public java.util.Hashtable childViews = new java.util.Hashtable();

    /**
     * Shared scratch rect: doLayout leaves a text measurement here, while draw and drawContent
     * overwrite it with a pixel rect for non-text shapes.
     */
    public android.graphics.Rect bounds;

}
