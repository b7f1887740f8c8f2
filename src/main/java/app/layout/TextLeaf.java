/*
 * A leaf that draws its string with its own Paint at the current zoom and counts its use of a
 * shared text object. draw scales the paint's text size for one call only and then restores it,
 * and dispose lowers the shared count.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.render.DefaultOptions;
import text.SharedText;
import view.CharAttributes;
import view.LayoutNode;

public final class TextLeaf extends LayoutNode {
   public final CharAttributes style = new CharAttributes();

   /** The character attributes under their other name. */
   public CharAttributes getCharAttr() { return style; }
   public final Paint paint = new Paint();
   public String text;
   public SharedText sharedRef;
   /** For a list number, the list level whose number the leaf shows. */
   public list.SharedText listLevel;

   @Override
   public final short getType() {
      return 13;
   }

   public TextLeaf() {
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.paint.setFlags(1);
      DefaultOptions options = DefaultOptions.instance;
      this.paint.setColorFilter(null);
   }

   @Override
   public final void draw(Canvas canvas, int x, int y, float scale) {
      x += (int)((float)this.x * scale);
      y += (int)((float)this.y * scale);
      if(this.text != null) {
         float textSize = this.paint.getTextSize();
         // Superscript halves the size before scaling: size 20 at scale 1.5 draws at 30, or at 15
         // as superscript. The size is restored afterwards so repeated draws do not compound.
         this.paint.setTextSize(scale * (this.style.superscript > 0?textSize / 2.0F:textSize));
         // The paint's ascent is negative, so subtracting it places the top of the text at y
         // instead of the baseline.
         canvas.drawText(this.text, 0, this.text.length(), (float)x, (float)y - this.paint.ascent(), this.paint);
         this.paint.setTextSize(textSize);
      }

   }

   @Override
   public final synchronized void dispose() {
      // Each call lowers the count by one; sharedRef is kept, so a second dispose lowers it again.
      if(this.sharedRef != null) {
         SharedText shared = this.sharedRef;
         int count = shared.refCount;
         count += -1;
         shared.refCount = count;
      }

   }
}
