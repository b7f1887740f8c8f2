/*
 * A leaf that draws a plain outline shape filling its box, after the base class has drawn.
 * style.shape picks an ellipse (0), a rectangle (1), a triangle (2) or a diamond (3); any other
 * value adds nothing. attach builds the stroke paint from the style colour and a fresh path, so
 * draw depends on attach having run first.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.spw.system.ReaderControl;

import graphics.PathBuilder;
import model.DocumentNode;

public final class ShapeLeaf extends ShapeBase {
   public PathBuilder path;
   public Paint strokePaint;

   public ShapeLeaf(ReaderControl control, DocumentNode node, DocumentNode parent) {
      super(control, node, parent);
   }

   @Override
   public final void draw(Canvas canvas, int x, int y, float scale) {
      super.draw(canvas, x, y, scale);
      x += (int)((float)this.x * scale);
      y += (int)((float)this.y * scale);
      int w = (int)((float)this.width * scale);
      int h = (int)((float)this.height * scale);
      // An arc from 0 to 360 degrees without the centre traces the whole ellipse in the box.
      if(this.style.shape == 0) {
         canvas.drawArc(new RectF((float)x, (float)y, (float)(x + w), (float)(y + h)), 0.0F, 360.0F, false, this.strokePaint);
      } else if(this.style.shape == 1) {
         canvas.drawRect((float)x, (float)y, (float)(x + w), (float)(y + h), this.strokePaint);
      } else {
         if(this.style.shape == 2) {
            // Triangle
            this.path.reset();
            // The apex is at the top centre and the base runs along the bottom edge; w / 2 is
            // integer division, so an odd width puts the apex half a pixel left.
            this.path.moveTo((float)(x + w / 2), (float)y);
            this.path.lineTo((float)x, (float)(y + h));
            this.path.lineTo((float)(x + w), (float)(y + h));
            this.path.close();
            canvas.drawPath(this.path, this.strokePaint);
         } else if(this.style.shape == 3) {
            // Diamond
            this.path.reset();
            // The four points are the midpoints of the box's edges, taken clockwise from the top.
            this.path.moveTo((float)(x + w / 2), (float)y);
            this.path.lineTo((float)x, (float)(y + h / 2));
            this.path.lineTo((float)(x + w / 2), (float)(y + h));
            this.path.lineTo((float)(x + w), (float)(y + h / 2));
            this.path.close();
            canvas.drawPath(this.path, this.strokePaint);
         }
      }

   }

   @Override
   public final short getType() {
      return 14;
   }

   @Override
   public final void attach(DocumentNode node, DocumentNode parent) {
      super.attach(node, parent);
      // A new Paint and path are made on each attach, so a shape picks up its current style colour
      // whenever it is attached again.
      this.strokePaint = new Paint();
      this.strokePaint.setColor(this.style.color);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setAntiAlias(true);
      this.strokePaint.setColorFilter(null);
      this.path = new PathBuilder();
   }
}
