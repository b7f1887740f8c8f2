/*
 * Gathers selected text for a selection update; `FocusLocationUpdater` submits it to an executor
 * while scrolling. The result goes back through the print word's handler as a
 * `SelectTextCallback`, or an `ErrorCallback` on failure. `commit` comes from the page list's edit
 * mode, and `showSelection` from whether the range changed.
 */
package app.edit.focus;

import android.os.Handler;
import android.util.Log;

import app.dispatch6.ErrorCallback;
import callback.SelectTextCallback;
import selection.Highlight;

import com.google.android.spw.wp.control.PrintWord;

public final class FocusUpCallback implements Runnable {
   public final PrintWord printWord;
   public final boolean commit;
   public final boolean showSelection;
   public final Highlight selection;

   public FocusUpCallback(Highlight selection, PrintWord printWord, boolean commit, boolean showSelection) {
      this.printWord = printWord;
      this.commit = commit;
      this.showSelection = showSelection;
      this.selection = selection;
   }

   @Override
   public final void run() {
      PrintWord printWord = this.printWord;
      Handler handler = printWord.handler;
      Highlight selection = this.selection;
      boolean commit = this.commit;
      boolean showSelection = this.showSelection;

      try {
         // Font info is read only when both flags hold.
         if (commit && showSelection) {
            printWord.getFontInfoFromSelection(selection);
         }

         String text = selection.getSelectText();
         // Only the finished string is handed to the handler.
         handler.post(new SelectTextCallback(printWord, text, showSelection));
      } catch (Throwable e) {
         Log.e("PrintWord", "setFocusLocation onFocusUp err", e);
         // Any `Throwable`, including errors, ends in an error callback with code 3 rather than
         // escaping the task.
         handler.post(new ErrorCallback(printWord, showSelection, 3));
      }

   }
}
