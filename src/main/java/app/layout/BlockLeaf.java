package app.layout;

import com.google.android.spw.system.ReaderControl;

import com.google.android.spw.java.awt.Rectangle;

import control.ControlElement;
import view.LayoutNode;
import view.LayoutNode;

public final class BlockLeaf extends LayoutNode {
   public short alignment;
   public boolean justified;
   public int marginLeft;
   public int marginTop;
   public int paddingLeft;
   public int paddingTop;
   public int lineSpacing;
   public boolean clipped;
   public boolean fixedHeight;
   public boolean hasBreak;
   public boolean wrapped;
   public boolean chained;
   /** The reader control of the document the cell was made for. */
   public ReaderControl control;

   public ReaderControl getControl() {
      return control;
   }

   /**
    * Walks forward through the blocks. Chained blocks are always passed. Unchained blocks are
    * passed only when startOffset and endOffset are both 0. The next node is cast to BlockLeaf, so every
    * successor must be one.
    */
   public final boolean isEmptyChain() {
      LayoutNode next = this.nextSibling;
      if(next == null) {
         return true;
      } else {
         BlockLeaf block = (BlockLeaf)next;
         return this.chained?block.isEmptyChain():(block.startOffset == 0L && block.endOffset == 0L?block.isEmptyChain():false);
      }
   }

   @Override
   public final short getType() {
      return 11;
   }

   public ControlElement getControlElement() {
      return ControlHolder.controlElementOf(this);
   }

   @Override
   public final Rectangle modelToView(long offset, Rectangle rect, boolean flag) {
      LayoutNode child = this.getView(offset, 6, flag);
      if(child != null) {
         child.modelToView(offset, rect, flag);
      }

      // The child fills rect relative to this block. The block's position plus indent and leading
      // is added even when no child was found.
      rect.x += this.x + this.leftInset;
      rect.y += this.y + this.topInset;
      return rect;
   }

   @Override
   public final long viewToModelOnClick(int x, int y) {
      x -= this.x;
      y -= this.y;
      LayoutNode child = this.firstChild;
      LayoutNode hit = null;

      // The last child whose vertical extent contains y wins.
      for(; child != null && child.getY() <= y; child = child.getNextSibling()) {
         if(y < child.getY() + child.getSize((byte)1)) {
            hit = child;
         }
      }

      // This covers y above the first row, in a gap between rows, or below the last row. It
      // returns -1 only when the block has no children.
      if(hit == null) {
         hit = this.firstChild;
      }

      return hit != null?hit.viewToModelOnClick(x, y):-1L;
   }

   @Override
   public final long viewToModel(int x, int y, boolean flag) {
      x -= this.x;
      y -= this.y;
      LayoutNode hf = this.firstChild;
      // When y is at or above the first child's top, the search is skipped. Unlike offsetAt, the
      // first matching row wins here.
      if(hf != null && y > hf.getY()) {
         while(hf != null) {
            if(y >= hf.getY() && y < hf.getY() + hf.getSize((byte)1)) {
               break;
            }

            hf = hf.getNextSibling();
         }
      }

      if(hf == null) {
         hf = this.firstChild;
      }

      return hf != null?hf.viewToModel(x, y, flag):-1L;
   }
}
