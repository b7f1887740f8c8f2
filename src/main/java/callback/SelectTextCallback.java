package callback;

import com.google.android.spw.wp.control.PrintWord;

/**
 * Posted to the main thread after a focus-up: hands the selected text and whether the selection
 * range changed to the editor's selection handler.
 */
public final class SelectTextCallback implements Runnable {
   public final PrintWord printWord;
   public final String text;
   public final boolean showSelection;

   public SelectTextCallback(PrintWord printWord, String text, boolean showSelection) {
      this.printWord = printWord;
      this.text = text;
      this.showSelection = showSelection;
   }

   @Override
   public final void run() {
      printWord.editorHost.panel.selectionHandler.onSelectionChanged(text, showSelection);
   }
}
