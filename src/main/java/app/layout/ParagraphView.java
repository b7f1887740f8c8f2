/*
 * Stands for one paragraph in the layout tree. Its lines are child nodes, built lazily through
 * buildLine2 the first time the paragraph is drawn, hit-tested or located. The built flag guards
 * that build. Drawing fills the attribute-driven background and strokes borders from the style
 * table, which is reached through the control of the enclosing ControlHolder. It then paints the
 * overlay and lets the base class draw the lines. Hit tests pick a line by y and delegate to it,
 * and modelToView delegates to the child at the position and adds the paragraph origin.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.ReaderControl;

import constants.Constants;
import model.Attribute2;
import model.AttributeUtil;
import model.DocumentNode;
import style.BorderStyle;
import style.CellBorders;
import view.LayoutNode;
import view.LayoutNode;

/**
 * 段落视图：懒加载行节点，绘制段落底色与边框，并在坐标与模型偏移之间相互转换。
 */
public class ParagraphView extends LayoutNode {
    /**
     * Set to false in the constructor and never reassigned. It gates the verbose Log calls in
     * viewToModelOnClick.
     */
    public final boolean debugLog;

    /**
     * Read and written under this object's monitor in buildLine2 and markBuilt. It is cleared by
     * dispose, and by buildLine2 when the build throws, so a later call builds again.
     */
    public boolean built;
    /** The leaf with the paragraph's list number or bullet, made when its first line is laid out. */
    public TextLeaf numberLeaf;
    /**
     * 叠加在段落上绘制的子视图。
     */
    public TextLeaf overlay;
    /** 段前、段后间距。 */
    public int spaceBefore;
    public int spaceAfter;

    public ParagraphView(DocumentNode node) {
        debugLog = false;
        built = false;
        this.element = node;
    }

    /** 所在页根（ControlHolder）的控件；不在页内时为 null。 */
    public ReaderControl getControl() {
        // Walks up the parent chain to the nearest ControlHolder.
        LayoutNode p = this.parent;
        while (p != null && !(p instanceof ControlHolder)) p = p.parent;
        return p != null ? ((ControlHolder) p).getControl() : null;
    }

    /** The document of the view this paragraph is laid out for, or null. */
    public model.Document getDocument() {
        control.ControlElement owner = ControlHolder.controlElementOf(this);
        return owner != null ? owner.getDocument() : null;
    }

    /** 平移段落的偏移范围。 */
    public final void shiftRange(long delta) {
        // Both ends move by the same amount, so the length is kept. Example: [100,120) with delta
        // -5 becomes [95,115).
        if (delta == 0) return;
        this.startOffset += delta;
        this.endOffset += delta;
    }

    /** 懒加载建树：只执行一次，出错时复位 built 并重新抛出。 */
    public final void buildLine2() {
        // Checking and setting the flag in one synchronized block lets only the first caller do
        // the work. A concurrent second caller returns at once, even if the first has not finished
        // yet.
        synchronized (this) {
            if (built) return;
            built = true;
        }

        try {
            this.getDocument();
            this.markBuilt();
        } catch (Exception e) {
            // Resetting the flag lets the next draw or hit test try the build again before the
            // exception propagates.
            synchronized (this) {
                built = false;
            }
            throw e;
        }
    }

    /** 标记已建树。 */
    public final void markBuilt() {
        synchronized (this) {
            built = true;
        }
    }

    @Override
    public void dispose() {
        // Clearing built after the overlay is disposed makes the next draw or hit test rebuild.
        super.dispose();
        if (this.overlay != null) {
            this.overlay.dispose();
        }
        this.built = false;
    }

    @Override
    public void draw(Canvas canvas, int dx, int dy, float zoomRatio) {
        // Draw builds only when there are no lines and the flag is still clear.
        if (this.firstChild == null && !this.built) {
            this.buildLine2();
        }
        // The paragraph position is in unzoomed units and is scaled before being added to the
        // parent's origin. Example: x 40, zoom 1.5 and dx 10 give 70.
        int adjustedDx = dx + (int) (this.x * zoomRatio);
        int adjustedDy = dy + (int) (this.y * zoomRatio);

        // 段落底色（-1 表示无底色）
        {
            // getValue's Integer.MIN_VALUE result is treated the same as -1, meaning no
            // background.
            int bgColor = -1;
            if (this.element != null && this.element.getAttribute() != null) {
                bgColor = this.element.getAttribute().getValue((short) 4115, true);
                if (bgColor == Integer.MIN_VALUE) bgColor = -1;
            }
            if (bgColor != -1) {
                LayoutNode container = this.parent;
                if (container != null) {
                    Paint bgPaint = new Paint();
                    bgPaint.setColor(bgColor);
                    bgPaint.setStyle(Paint.Style.FILL);
                    int containerLeft = container.leftInset;
                    int containerRight = container.rightInset;
                    int indentLeft = (this.element != null && this.element.getAttribute() != null)
                            ? AttributeUtil.getLeftIndent(this.element.getAttribute()) : 0;
                    // The fill starts left of the paragraph by its left indent, scaled by
                    // Constants.scale and zoom. It spans the container's width minus both insets.
                    int indentPx = (int) (indentLeft * Constants.scale * zoomRatio);
                    int left = adjustedDx - indentPx;
                    int width = (int) ((container.width - containerLeft - containerRight) * zoomRatio);
                    int top = adjustedDy;
                    int bottom = top + (int) (this.height * zoomRatio);
                    canvas.drawRect(left, top, left + width, bottom, bgPaint);
                }
            }
        }

        // 段落边框
        if (this.element != null && this.element.getAttribute() != null) {
            // A negative index, including a missing attribute, means no border.
            int borderIdx = this.element.getAttribute().getValue((short) 4116, true);
            if (borderIdx == Integer.MIN_VALUE) borderIdx = -1;
            if (borderIdx >= 0) {
                ReaderControl control = this.getControl();
                if (control != null && control.getSettings() != null
                        && control.getSettings().getStyles() != null) {
                    CellBorders cb = control.getSettings().getStyles().getCellBorders(borderIdx);
                    if (cb != null) {
                        LayoutNode container = this.parent;
                        if (container != null) {
                            int indentLeft = this.element.getAttribute() != null
                                    ? (int) (AttributeUtil.getLeftIndent(this.element.getAttribute()) * Constants.scale) : 0;
                            int indentPx = (int) (indentLeft * zoomRatio);
                            int mLeft = adjustedDx - indentPx;
                            int mRight = mLeft + (int) ((container.width - container.leftInset - container.rightInset) * zoomRatio);
                            int mTop = adjustedDy;
                            // 有行时用首行顶到末行底作为边框的上下边界，否则用段落高度。
                            float lineTop;
                            float lineBottom;
                            LayoutNode firstL = this.firstChild;
                            // Walks the siblings to find the last line, whose bottom closes the
                            // border box.
                            LayoutNode lastL = firstL;
                            if (firstL != null) {
                                while (lastL.getNextSibling() != null) lastL = lastL.getNextSibling();
                            }
                            if (firstL != null) {
                                lineTop = mTop + firstL.getY() * zoomRatio;
                                lineBottom = mTop + (lastL.getY() + lastL.getHeight()) * zoomRatio;
                            } else {
                                lineTop = mTop;
                                lineBottom = lineTop + this.height * zoomRatio;
                            }
                            Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
                            bp.setStyle(Paint.Style.STROKE);
                            BorderStyle topB = cb.getTopBorder(), bottomB = cb.getBottomBorder();
                            BorderStyle leftB = cb.getLeftBorder(), rightB = cb.getRightBorder();

                            // 上下边框按 inset 向外扩展
                            if (topB != null)    lineTop    -= topB.inset * zoomRatio;
                            if (bottomB != null) lineBottom += bottomB.inset * zoomRatio;

                            // Each side uses the same reused Paint, so the colour, width and path
                            // effect are reset for every side. Strokes are at least 1 pixel wide,
                            // and dashes use a 3:1 pattern scaled by zoom. Top and bottom lines
                            // are pushed outward by their inset before drawing. The left and right
                            // lines are shifted outward horizontally by their own inset and run
                            // between the adjusted top and bottom.
                            if (topB != null) {
                                bp.setStrokeWidth(Math.max(1, topB.width * zoomRatio));
                                bp.setColor(topB.color);
                                if (topB.dashed) bp.setPathEffect(new DashPathEffect(new float[]{3*zoomRatio, 1*zoomRatio}, 0));
                                else bp.setPathEffect(null);
                                canvas.drawLine(mLeft, lineTop, mRight, lineTop, bp);
                            }
                            if (bottomB != null) {
                                bp.setStrokeWidth(Math.max(1, bottomB.width * zoomRatio));
                                bp.setColor(bottomB.color);
                                if (bottomB.dashed) bp.setPathEffect(new DashPathEffect(new float[]{3*zoomRatio, 1*zoomRatio}, 0));
                                else bp.setPathEffect(null);
                                canvas.drawLine(mLeft, lineBottom, mRight, lineBottom, bp);
                            }
                            if (leftB != null) {
                                bp.setStrokeWidth(Math.max(1, leftB.width * zoomRatio));
                                bp.setColor(leftB.color);
                                if (leftB.dashed) bp.setPathEffect(new DashPathEffect(new float[]{3*zoomRatio, 1*zoomRatio}, 0));
                                else bp.setPathEffect(null);
                                float lx = mLeft - leftB.inset * zoomRatio;
                                canvas.drawLine(lx, lineTop, lx, lineBottom, bp);
                            }
                            if (rightB != null) {
                                bp.setStrokeWidth(Math.max(1, rightB.width * zoomRatio));
                                bp.setColor(rightB.color);
                                if (rightB.dashed) bp.setPathEffect(new DashPathEffect(new float[]{3*zoomRatio, 1*zoomRatio}, 0));
                                else bp.setPathEffect(null);
                                float rx = mRight + rightB.inset * zoomRatio;
                                canvas.drawLine(rx, lineTop, rx, lineBottom, bp);
                            }
                        }
                    }
                }
            }
        }

        // The overlay gets the zoomed paragraph origin, while the base class is called with the
        // caller's dx and dy.
        if (this.overlay != null) {
            this.overlay.draw(canvas, adjustedDx, adjustedDy, zoomRatio);
        }
        super.draw(canvas, dx, dy, zoomRatio);
    }

    @Override
    public short getType() {
        return 5;
    }

    @Override
    public int getBottomMargin() {
        // Only the space after the paragraph is reported as its bottom margin.
        return spaceAfter;
    }

    /**
     * 点击命中：必要时先建树，再按行与行内位置求模型偏移。
     */
    @Override
    public long viewToModelOnClick(int x, int y) {
        // The build runs here only when there are no lines. If buildLine2 finds the flag already
        // set it does nothing, so firstChild may stay null and the method logs an error and
        // returns -1.
        LayoutNode childView = this.firstChild;
        boolean justBuilt = false;
        // 段落懒加载：firstChild==null 先 build。
        if (childView == null) {
            if (debugLog) {
                Log.w("ParagraphView", "viewToModelOnClick: childView is null, calling buildLine() - paraRange=[" + this.startOffset + "," + this.endOffset + "], isInLayout=false");
            }
            this.buildLine2();
            justBuilt = true;
            childView = this.firstChild;
            if (childView == null) {
                Log.e("ParagraphView", "viewToModelOnClick: buildLine() FAILED - still no childView! paraRange=[" + this.startOffset + "," + this.endOffset + "], returning -1");
                return -1;
            }
            if (debugLog) {
                Log.w("ParagraphView", "viewToModelOnClick: buildLine() SUCCESS - childView created");
            }
        }

        int localX = x - this.x;
        int localY = y - this.y;

        // 按 localY 找到所在行；找不到时退回首行。
        if (childView != null && localY > childView.getY()) {
            for (; childView != null; childView = childView.getNextSibling()) {
                if (localY >= childView.getY() && localY < childView.getY() + childView.getSize((byte)1)) {
                    break;
                }
            }
        }
        if (childView == null) childView = this.firstChild;

        if (childView != null) {
            // 同一行内 localX 越过当前节点右边界时向右推进到下一个兄弟节点。
            LayoutNode candidateNode = childView.getNextSibling();
            while (candidateNode != null && candidateNode.getY() == childView.getY()
                    && localX >= childView.getX() + childView.getWidth()) {
                childView = candidateNode;
                candidateNode = candidateNode.getNextSibling();
            }
        }

        if (childView != null) {
            long modelOffset = childView.viewToModelOnClick(localX, localY);
            if (justBuilt && debugLog) {
                Log.d("ParagraphView", "viewToModelOnClick: after buildLine, got offset=" + modelOffset);
            }
            return modelOffset;
        }

        if (debugLog) {
            Log.e("ParagraphView", "viewToModelOnClick: \u2717 NO VIEW FOUND - paraRange=[" + this.startOffset + "," + this.endOffset + "], x=" + localX + ", y=" + localY + ", returning -1");
        }
        return -1;
    }

    @Override
    public Rectangle modelToView(long pos, Rectangle alloc, boolean after) {
        if (this.firstChild == null) {
            this.buildLine2();
        }
        // If no child is found, alloc stays as passed and only gets the paragraph origin added.
        LayoutNode child = this.getView(pos, 6, after);
        if (child != null) {
            child.modelToView(pos, alloc, after);
        }
        // Turns the child's paragraph-local rectangle into the parent's coordinates.
        alloc.x += this.x;
        alloc.y += this.y;
        return alloc;
    }

    @Override
    public long viewToModel(int x, int y, boolean after) {
        // 段落懒加载：firstChild==null 先 build 再 hit。
        if (this.firstChild == null) {
            this.buildLine2();
        }
        int localX = x - this.x;
        int localY = y - this.y;
        LayoutNode line = this.firstChild;
        // 段内行命中：localY 落入 [line.y, line.y+line.size(1)) 区间选该行；都不含时退回首行。
        if (line != null && localY > line.getY()) {
            for (; line != null; line = line.getNextSibling()) {
                if (localY < line.getY()) {
                    continue;
                }
                if (localY < line.getY() + line.getSize((byte) 1)) {
                    break;
                }
            }
        }
        if (line == null) {
            line = this.firstChild;
        }
        if (line != null) {
            return line.viewToModel(localX, localY, after);
        }
        return -1;
    }
}
