/*
 * A Runnable that scrolls the held view's scrollView to the stored position, with negative values
 * raised to zero.
 */
package app.layout;

public final class ScrollTask implements Runnable {
   public final AttachActivityContinuation view;
   public final int scrollX;
   public final int scrollY;

   public ScrollTask(AttachActivityContinuation view, int scrollX, int scrollY) {
      super();
      this.view = view;
      this.scrollX = scrollX;
      this.scrollY = scrollY;
   }

   @Override
   public final void run() {
      AttachActivityContinuation v = this.view;
      // null check
      v.getClass();
      // For example (-5, 40) scrolls to (0, 40).
      int sx = Math.max(0, this.scrollX);
      int sy = Math.max(0, this.scrollY);
      v.scrollView.scrollTo(sx, sy);
   }
}
