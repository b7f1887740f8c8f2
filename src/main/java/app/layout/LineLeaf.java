/*
 * Lays out, draws and hit-tests one line of text whose children are leaf nodes placed left to
 * right. draw first paints the children under an optional clip, then walks them again to merge
 * neighbouring leaves that share an underline colour and style into runs for drawDecorations, and
 * last draws the highlight. viewToModel and viewToModelOnClick pick the child whose horizontal
 * span holds the point, falling back to the first or last child, while modelToView goes the other
 * way and shifts the child's rectangle by the line's position. applyAlignment moves the line for
 * centre or right alignment, puts its leaves on a common baseline and sets the insets from the
 * line style's spacing mode. dispose clears every layout field and stores the object in a pool
 * array for reuse.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.spw.edit.wp.Strings;
import com.google.android.spw.java.awt.Rectangle;

import java.util.concurrent.atomic.AtomicInteger;

import control.ControlElement;
import model.Attribute2;
import model.AttributeUtil;
import model.DocumentNode;
import app.render.DefaultOptions;
import view.CharAttributes;
import view.LayoutNode;
import view.LayoutContext;
import view.LayoutNode;
import view.LineStyle;

public final class LineLeaf extends LayoutNode {
   /**
    * applyAlignment uses this as the line's natural height: modes 0 to 2 multiply it by the
    * spacing, and modes 3 and 4 compare the spacing against it.
    */
   public int availableWidth;

   // Set from the line style's spacing in spacing mode 4, or -1.
   public int maxLines = -1;

   // Space above and below the line, the first-line indent and the text height; pendingHeight
   // is the height an exact-spacing line asked for, or -1.
   public int spaceBefore;
   public int spaceAfter;
   public int indent;
   public int textHeight;
   public int pendingHeight = -1;
   // Changed under this object's lock when the line is laid out again; pooled marks a line that
   // waits in the pool.
   public int version;
   public boolean pooled;

   static {
      new AtomicInteger(0);
   }

   @Override
   public final short getType() { return 6; }

   /**
    * Used by draw to read the edit type and the highlight; either may be absent, and draw checks
    * for null.
    */
   public ControlElement getControlElement() {
      return ControlHolder.controlElementOf(this);
   }

   /** The child whose horizontal extent holds x, or null. */
   private LayoutNode leafAt(int x, int y, boolean after) {
      // Only x is tested, against the half-open span [child.x, child.x + width), so a point
      // exactly on a right edge belongs to the next child; the first match in sibling order wins.
      for(LayoutNode child = this.firstChild; child != null; child = child.nextSibling) {
         if(x >= child.x && x < child.x + child.width) {
            return child;
         }
      }
      return null;
   }

   public LineLeaf() {
   }

   /**
    * The line starts unplaced; its position, size and offsets are set later by layout.
    */
   public LineLeaf(DocumentNode node) {
      this.element = node;
   }

   @Override
   public final void dispose() {
      // The base class is cleared first; the fields below are then reset to the same values a new
      // LineLeaf holds, so a pooled line can be reused as if fresh.
      super.dispose();
      this.element = null;
      this.availableWidth = 0;
      this.maxLines = -1;
      this.x = 0;
      this.y = 0;
      this.width = 0;
      this.height = 0;
      this.topInset = 0;
      this.bottomInset = 0;
      this.leftInset = 0;
      this.spaceBefore = 0;
      this.spaceAfter = 0;
      this.indent = 0;
      this.textHeight = 0;
      this.pendingHeight = -1;
      this.startOffset = 0L;
      this.endOffset = 0L;
      // The reset happens under the same lock that guards other writes to version, so a reader
      // holding that lock sees 0.
      synchronized(this) {
         this.version = 0;
      }
      this.pooled = false;

      // Return this line to the thread's pool if there is room.
      // The try-catch ensures a corrupted pool can never crash the caller.
      try {
         // idxHolder[0] is the next free slot: the line is stored there and the index moves on by
         // one. When the index has reached pool.length, for example 8 in a pool of 8, the line is
         // simply not kept.
         LineLeaf[] pool = PoolFactory.linePool.get();
         int[] idxHolder = PoolFactory.indexHolder.get();
         if(pool != null && idxHolder != null) {
            int idx = idxHolder[0];
            if(idx >= 0 && idx < pool.length) {
               pool[idx] = this;
               idxHolder[0] = idx + 1;
            }
         }
      } catch(Exception ex) {
         // Any pool error is logged and the line is dropped, so dispose itself never throws from
         // this step.
         Log.w("s", "recycleLineView: pool error, discarding", ex);
      }
   }

   @Override
   public final void draw(Canvas canvas, int originX, int originY, float scale) {
      // The save and restore enclose only the children pass, so the negative-leading clip never
      // cuts the underlines or the highlight drawn after restore.
      canvas.save();

      ControlElement ce = this.getControlElement();

      // dx and dy are the line's origin in canvas pixels and become the children's origin; for
      // example originX 100, x 40 and scale 1.5 give dx 160.
      int dx = originX + (int)((float)this.x * scale);
      int dy = originY + (int)((float)this.y * scale);
      LayoutNode child = this.firstChild;
      // Taken before any clipRect, so shouldDraw tests each child against the canvas's earlier
      // clip.
      Rect clip = canvas.getClipBounds();

      // With edit type 0, a line with negative leading is clipped to its own box.
      if(this.topInset < 0 && ce != null && ce.getEditType() == 0) {
         float clipL = (float)dx;
         // topInset is negative here, so the clip starts below dy; topInset -4, scale 2 and dy 100
         // give a clip top of 108.
         float clipT = (float)dy - (float)this.topInset * scale;
         float clipR = clipL + (float)this.getSize((byte)0) * scale;
         float clipB = clipT + (float)this.getSize((byte)1) * scale;
         canvas.clipRect(clipL, clipT, clipR, clipB);
      }
      for(; child != null; child = child.getNextSibling()) {
         if(child.shouldDraw(clip, dx, dy, scale)) {
            child.draw(canvas, dx, dy, scale);
         }
      }

      canvas.restore();

      // Underlines: neighbouring leaves with the same colour and style are
      // collected into one run and drawn together.
      Paint paint = new Paint();
      DefaultOptions options = DefaultOptions.instance;
      paint.setColorFilter(null);
      // Run state: runX is the left edge of the open or next run, runOffset its vertical offset
      // from the line top, runWidth its width so far, runStyle its style, and runColor of
      // Integer.MAX_VALUE means no run is open.
      int runX = originX + (int)((float)this.x * scale);
      int baseY = originY + (int)((float)this.y * scale);
      // Each child is cast to ShapeBase, so every child of a line must be one.
      ShapeBase leaf = (ShapeBase)this.firstChild;
      int leafIndex = 0;
      int runOffset = 0;
      int runStyle = 0;
      int runWidth = 0;
      int runColor = Integer.MAX_VALUE;
      for(; leaf != null; leaf = (ShapeBase)leaf.nextSibling) {
         leafIndex++;
         DocumentNode node = leaf.element;
         int color = -16777216;
         boolean hasLine = false;
         int style = 0;
         if(node != null && node.getAttribute() != null) {
            try {
               LayoutNode parent = leaf.parent;
               LayoutNode paragraph;
               DocumentNode paragraphNode;
               // Paragraph attributes are only read when the leaf sits in a LineLeaf whose parent
               // is a ParagraphView; otherwise paragraphAttr is null and only the leaf's own
               // attributes count.
               if(parent instanceof LineLeaf && (paragraph = parent.parent) instanceof ParagraphView) {
                  paragraphNode = paragraph.element;
               } else {
                  paragraphNode = null;
               }
               Attribute2 paragraphAttr = paragraphNode != null ? paragraphNode.getAttribute() : null;
               Attribute2 leafAttr = node.getAttribute();
               // null check
               AttributeUtil.INSTANCE.getClass();
               // A style above 0 means the model asks for a line; its colour comes from the same
               // pair of attributes.
               style = AttributeUtil.getUnderline(paragraphAttr, leafAttr);
               if(style > 0) {
                  hasLine = true;
                  color = AttributeUtil.getUnderlineColor(paragraphAttr, leafAttr);
               }
            } catch(Exception ex) {
               // A failure is logged with the leaf's 1-based index, and the leaf then falls
               // through to its character attributes below.
               Log.w("LineView_drawUnderline",
                  Strings.builder(leafIndex, "  Leaf#", " - Failed to read from Model: ")
                  .append(ex.getMessage()).toString());
            }
         }

         // Fall back to the leaf's own character attributes.
         if(!hasLine) {
            CharAttributes attrs = leaf.style;
            if(attrs != null) {
               int underline = attrs.underlineType;
               // decorationType wins over underlineType for both style and colour: underline 1
               // with decoration 3 gives style 3 in decorationColor.
               if(underline > 0 || attrs.decorationType > 0) {
                  int decoration = attrs.decorationType;
                  style = decoration > 0 ? decoration : underline;
                  color = decoration > 0 ? attrs.decorationColor : attrs.underlineColor;
                  hasLine = true;
               }
            }
         }

         if(hasLine) {
            // getHeight serves as the ascent, as in applyAlignment's baseline pass, and the line
            // is placed 60 percent of the descent below the baseline. With leaf.y 2, ascent 10,
            // height 15 and scale 2 the offset is (3 + 12) * 2 = 30; an ascent of 0, or one not
            // below the height, falls back to 19 * scale.
            int ascent = leaf.getHeight();
            int leafHeight = leaf.height;
            float descent = (float)(leafHeight - ascent);
            int lineOffset;
            if(ascent != 0 && ascent < leafHeight) {
               lineOffset = (int)((descent * 0.6F + (float)(leaf.y + ascent)) * scale);
            } else {
               lineOffset = (int)((16 + 3.0F) * scale);
            }

            // A run is flushed only when a new colour or style begins; runX then moves to where
            // the new run starts.
            if(runColor != Integer.MAX_VALUE && (runColor != color || runStyle != style)) {
               // A different line starts here: draw the previous run.
               drawDecorations(canvas, paint, runX, baseY + runOffset, runWidth, runColor, runStyle, scale);
               runX += runWidth;
               runStyle = style;
               runWidth = 0;
            } else if(runColor == Integer.MAX_VALUE) {
               // The first decorated leaf after a gap opens a run with its own style.
               runStyle = style;
            } else {
               // Same colour and style: the run grows, and its offset becomes the deeper of the
               // two so the joined line sits at one height.
               lineOffset = Math.max(runOffset, lineOffset);
               color = runColor;
            }
            runWidth += (int)((float)leaf.width * scale);
            runOffset = lineOffset;
            runColor = color;
         } else {
            // A leaf with no line closes any open run, and runX skips the leaf's width so the next
            // run starts at the right place.
            if(runColor != Integer.MAX_VALUE) {
               drawDecorations(canvas, paint, runX, baseY + runOffset, runWidth, runColor, runStyle, scale);
               runX += runWidth;
               runOffset = 0;
               runWidth = 0;
            }
            runX += (int)((float)leaf.width * scale);
            runColor = Integer.MAX_VALUE;
            runStyle = 0;
         }
      }
      // Flushes a run still open at the end of the line.
      if(runColor != Integer.MAX_VALUE) {
         drawDecorations(canvas, paint, runX, baseY + runOffset, runWidth, runColor, runStyle, scale);
      }

      // Highlight is drawn after the child leaves so it appears on top of
      // the text glyphs.
      if(ce != null && ce.getHighlight() != null) {
         // The highlight gets the line's full offset range and its pixel origin; it is drawn last
         // so it sits on top.
         long selStart = this.startOffset;
         long selEnd = this.endOffset;
         ce.getHighlight().drawHighlight(
            canvas, this, dx, dy, selStart, selEnd, scale
         );
      }
   }

   @Override
   public final long viewToModelOnClick(int x, int y) {
      // The point becomes line-local before it is matched against child spans.
      x -= this.x;
      y -= this.y;
      LayoutNode child = this.leafAt(x, y, false);
      if(child == null) {
         // Pointer beside the leaves — pick the edge leaf so that clicking
         // in the left or right margin still places the cursor at the
         // start or end of the line.
         child = x > this.width ? this.getLastChild() : this.firstChild;
      }

      // A line with no children yields -1.
      return child == null?-1L:child.viewToModelOnClick(x, y);
   }

   @Override
   public final Rectangle modelToView(long offset, Rectangle rect, boolean flag) {
      // The child fills rect in its own coordinates, and only x and y are added here, with no
      // insets. If no child is found, rect keeps its incoming values plus the line's position.
      LayoutNode child = this.getView(offset, 7, flag);
      if(child != null) {
         child.modelToView(offset, rect, flag);
      }

      rect.x += this.x;
      rect.y += this.y;
      return rect;
   }

   @Override
   public final long viewToModel(int x, int y, boolean flag) {
      // Works like viewToModelOnClick but passes flag on to the chosen child.
      x -= this.x;
      y -= this.y;
      LayoutNode child = this.leafAt(x, y, flag);
      if(child == null) {
         // Same edge-leaf fallback as offsetAt.
         child = x > this.width ? this.getLastChild() : this.firstChild;
      }

      // A line with no children yields -1.
      return child == null?-1L:child.viewToModel(x, y, flag);
   }

   /**
    * Draws one run of line decoration: style 3 is a double line, 6 a thick
    * line, 4 and 7 to 10 dotted or dashed lines, anything else a single line.
    */
   public static void drawDecorations(
      Canvas canvas, Paint paint,
      int x, int y, int w, int color, int style, float scale) {
      // Runs of width zero or less draw nothing, so an empty flush costs nothing.
      if(w <= 0) return;

      // Thickness follows the zoom, clamped to 3–6 px.
      float thick = 2.3F * scale;
      // Thickness is 2.3 * scale clamped to the range 3 to 6: scale 1 gives 3, scale 2 gives 4.6,
      // and scale 3 gives 6.
      if(thick < 3.0F) {
         thick = 3.0F;
      }
      if(thick > 6.0F) {
         thick = 6.0F;
      }
      // The reset clears any stroke style and path effect left by an earlier dashed run, since
      // draw passes the same Paint for every run.
      paint.reset();
      DefaultOptions options = DefaultOptions.instance;
      paint.setColorFilter(null);
      paint.setAntiAlias(true);
      paint.setColor(color);

      switch(style) {
      case 3: {
         // DOUBLE
         float dbl_gap = Math.max(1.0f, 0.6f * thick);
         float dbl_no  = Math.max(1.0f, thick * 0.45f);
         float dbl_top = (float) y;
         float dbl_bot = dbl_top + dbl_no;
         float dbl_left = (float) x;
         float dbl_right = (float)(x + w);
         canvas.drawRect(dbl_left, dbl_top, dbl_right, dbl_bot, paint);
         float dbl_top2 = dbl_bot + dbl_gap;
         canvas.drawRect(dbl_left, dbl_top2, dbl_right, dbl_top2 + dbl_no, paint);
         break;
      }
      case 4:
      case 7:
      case 8:
      case 9:
      case 10: {
         // Dotted and dashed
         paint.setStyle(Paint.Style.STROKE);
         paint.setStrokeWidth(thick);
         // Dash lengths grow with the zoom but never drop below their base lengths when zoomed
         // out.
         float sf = Math.max(1.0f, scale);  // scale factor clamped to ≥1
         DashPathEffect pe;
         switch(style) {
         case 4:  pe = new DashPathEffect(new float[]{ 2*sf, 2*sf        }, 0); break;  // dots
         case 8:  pe = new DashPathEffect(new float[]{ 6*sf, 3*sf, 2*sf, 3*sf }, 0); break;  // dash-dot
         case 9:  pe = new DashPathEffect(new float[]{ 6*sf, 3*sf, 2*sf, 3*sf, 2*sf, 3*sf }, 0); break;  // dash-dot-dot
         case 10: pe = new DashPathEffect(new float[]{ 3*sf, 2*sf        }, 0); break;  // short dash
         default: pe = new DashPathEffect(new float[]{ 6*sf, 4*sf        }, 0); break;  // dash
         }
         paint.setPathEffect(pe);
         // A stroke is centred on its path, so moving it down by half the thickness puts its top
         // edge at y, as with the filled styles.
         float cy = (float) y + thick / 2f;
         canvas.drawLine((float) x, cy, (float)(x + w), cy, paint);
         break;
      }
      case 6: {
         // THICK — solid block
         float fy = (float) y;
         // The thick line is 1.6 times the clamped thickness tall.
         canvas.drawRect((float) x, fy, (float)(x + w), fy + thick * 1.6f, paint);
         break;
      }
      default: {
         // SINGLE
         float sy = (float) y + thick;
         // The single line is one clamped thickness tall, starting at y.
         canvas.drawRect((float) x, (float) y, (float)(x + w), sy, paint);
         break;
      }
      }
   }

   /**
    * lineWidth is the space to align within; markLeaf, if given, follows the line's horizontal
    * shift and receives the same insets.
    */
   public final void applyAlignment(LayoutContext context, LineStyle lineStyle, TextLeaf markLeaf, int lineWidth, int flags, boolean verticalAlign) {
      // Bit 3 of the flags leaves the horizontal position alone.
      if(((flags >>> 3) & 1) != 1) {
         // Centre with lineWidth 300 and width 200 shifts the line by 50, and right shifts it by
         // 100; a line wider than lineWidth is not moved.
         int shift = 0;
         switch(lineStyle.alignment) {
         case 1:
            // Center
            shift = Math.max(0, (lineWidth - this.width) / 2);
            this.x += shift;
            break;
         case 2:
            // Right
            shift = Math.max(0, lineWidth - this.width);
            this.x += shift;
            break;
         default:
            break;
         }

         // Move the mark leaf along with the line.
         if(shift != 0 && markLeaf != null) {
            // The mark leaf moves only when the style has a start or end mark of 0 or more.
            if(lineStyle.startMark >= 0 || lineStyle.endMark >= 0) {
               markLeaf.x += shift;
            }
         }
      }

      if(verticalAlign) {
         ShapeBase child = (ShapeBase)this.firstChild;
         if(child != null) {
            // The maximum is taken over all children, including the hidden ones skipped below.
            int maxAscent = 0;
            for(; child != null; child = (ShapeBase)child.nextSibling) {
               maxAscent = Math.max(maxAscent, child.getHeight());
            }

            // Put the visible leaves on a common baseline.
            ShapeBase leaf = (ShapeBase)this.firstChild;
            while(leaf != null) {
               // Children of type 13 or 8 whose visible flag is false keep their y and topInset.
               if(leaf.getType() == 13) {
                  if(!((ShapeView)leaf).visible) {
                     leaf = (ShapeBase)leaf.nextSibling;
                     continue;
                  }
               } else if(leaf.getType() == 8 && !((BreakNode)leaf).visible) {
                  leaf = (ShapeBase)leaf.nextSibling;
                  continue;
               }

               // The drop is stored in leaf.topInset as well. For example, maxAscent 14 and leaf
               // ascent 10 move the leaf down 4.
               int offset = leaf.topInset = maxAscent - leaf.getHeight();
               leaf.y += offset;
               leaf = (ShapeBase)leaf.nextSibling;
            }

            boolean applyLeading = true;
            float lineHeight = 0.0F;

            switch(lineStyle.spacingMode) {
            case 0:
            case 1:
            case 2:
            case 5:
               // Spacing is a multiple of the line or grid height.
               if(context.gridStep > 0.0F) {
                  // With a grid the height starts at spacing times the grid step and, if the
                  // natural height is larger, is rounded up to whole steps: spacing 1.0, step 20
                  // and natural 26 give 40. Without a grid, spacing 1.5 on a natural 20 gives 30.
                  lineHeight = lineStyle.spacing * context.gridStep;
                  if((float)this.availableWidth > lineHeight) {
                     lineHeight = (float)(Math.ceil((double)((float)this.availableWidth / context.gridStep)) * (double)context.gridStep);
                  }
               } else {
                  lineHeight = lineStyle.spacing * (float)this.availableWidth;
               }
               break;
            case 3:
               // Spacing is a minimum height.
               lineHeight = lineStyle.spacing;
               // A minimum taller than the natural height is used as is, but never below one grid
               // step. Otherwise the natural height is used, rounded up to whole grid steps when
               // there is a grid; spacing 12 on a natural 20 without a grid gives 20 and no extra
               // space.
               if(lineHeight > (float)this.availableWidth) {
                  if(context.gridStep > 0.0F) {
                     lineHeight = Math.max(lineHeight, context.gridStep);
                  }
               } else if(context.gridStep > 0.0F) {
                  lineHeight = (float)(Math.ceil((double)((float)this.availableWidth / context.gridStep)) * (double)context.gridStep);
               } else {
                  lineHeight = (float)this.availableWidth;
               }
               break;
            case 4: {
               // Spacing is an exact height.
               float spacing = lineStyle.spacing;
               float natural = (float)this.availableWidth;
               // Exact spacing of 30 on a natural 20 gives 5 above and below, and the line moves
               // down by 5. A line already taller than the spacing gets insets of 0, and a spacing
               // below the natural height only sets maxLines.
               if(spacing >= natural) {
                  lineHeight = (spacing - natural) / 2.0F;
                  if((float)this.height > spacing) {
                     lineHeight = 0.0F;
                  }
                  int half = (int)lineHeight;
                  this.topInset = half;
                  this.bottomInset = half;
                  if(lineHeight > 0.0F) {
                     this.y += half;
                  }

                  if(markLeaf != null) {
                     markLeaf.topInset = half;
                     markLeaf.bottomInset = half;
                     if(lineHeight > 0.0F) {
                        markLeaf.y = half;
                     }
                  }
               } else if(spacing > 0.0F) {
                  this.maxLines = (int)Math.ceil((double)spacing);
               }
               // Mode 4 has already set its own insets, and unknown modes add none, so both skip
               // the shared step below.
               applyLeading = false;
               break;
            }
            default:
               applyLeading = false;
            }

            if(applyLeading) {
               // Split the extra height evenly above and below the line.
               int half = (int)((lineHeight - (float)this.availableWidth) / 2.0F);
               this.topInset = half;
               this.bottomInset = half;
               this.y += half;
               if(markLeaf != null) {
                  markLeaf.topInset = half;
                  markLeaf.bottomInset = half;
                  // Assigned, not added, unlike this.y.
                  markLeaf.y = half;
               }
            }
         }
      }

   }

}
