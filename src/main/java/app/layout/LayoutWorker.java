package app.layout;

import android.os.Process;

import control.ControlElement;
import view.LayoutNode;
import view.LayoutBlock;

// Background thread that keeps processing the target block's pending layout work.
public final class LayoutWorker extends Thread {
   // Once set, the loop exits.
   public volatile boolean stopRequested;

   // The block currently being worked on.
   public volatile LayoutNode target;

   /**
    * The block must also be a HeaderFooter, or this cast throws.
    */
   public LayoutWorker(LayoutBlock block) {
      this.target = (LayoutNode)block;
   }

   @Override
   public final void run() {
      // Lower priority so the UI thread goes first.  Failure is non-fatal.
      try {
         Process.setThreadPriority(10);
      } catch(Throwable e) {
         e.printStackTrace();
      }

      // Both flags are checked only between passes. A stop request made during the 1 s idle sleep
      // is seen only after the sleep, unless the thread is also interrupted.
      while(!this.stopRequested && !Thread.currentThread().isInterrupted()) {
         try {
            // target is read once per pass, so a reassignment from another thread cannot split the
            // busy and pending checks across two blocks.
            LayoutNode block = this.target;
            if(block != null && ((LayoutBlock)block).isBusy()) {
               // Busy — short nap and retry.
               Thread.sleep(30L);
            } else if(block != null && ((LayoutBlock)block).hasPendingWork()) {
               // Process one piece of work, then yield briefly.
               ((LayoutBlock)block).doWork();
               Thread.sleep(20L);
            } else {
               // No work.
               Thread.sleep(1000L);
            }
         } catch(Throwable e) {
            // Any Throwable ends the thread. That includes the InterruptedException that sleep
            // throws on interrupt.
            LayoutNode block = this.target;
            if(block != null) {
               // Hand the failure to the error reporter, then stop.
               ControlElement views = ControlHolder.controlElementOf(block);
               // Every link of this chain may be null. In that case nothing is reported, but the
               // thread still exits.
               if(views != null && views.getControl() != null && views.getControl().getSettings() != null) {
                  views.getControl().getSettings().getErrorReporter().report(false, e);
               }
            }
            return;
         }
      }

   }
}
