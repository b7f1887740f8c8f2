/*
 * Shows a "not enough memory" dialog on a print word's page list, attaching the memory ratio as a
 * percentage. It does nothing without a list view and logs a dialog failure.
 */
package app.edit.focus;

import android.util.Log;

import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.PrintWord;

public final class MemoryErrorNotifier implements Runnable {
   public final PrintWord printWord;
   public final float memoryRatio;

   public MemoryErrorNotifier(PrintWord printWord, float memoryRatio) {
      this.printWord = printWord;
      this.memoryRatio = memoryRatio;
   }

   @Override
   public final void run() {
      float memoryRatio = this.memoryRatio;
      APageListView listView = this.printWord.pageListView;
      if (listView != null) {
         try {
            // The ratio is a fraction: 0.923 becomes "92.3%".
            String detail = "Memory usage too high before save: " + String.format("%.1f", memoryRatio * 100.0F) + "%";
            listView.showErrorDialog("Not enough memory to save. Please close other apps and try again.", new OutOfMemoryError(detail));
         } catch (Throwable e) {
            Log.e("PrintWord", "saveEdit: failed to show error dialog", e);
         }
      }

   }
}
