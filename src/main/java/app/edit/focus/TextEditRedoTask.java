/*
 * Finishes a text-edit redo. Unless guards[0] is set, it refreshes the word state. It can redraw
 * the caret at offset and refresh the pages. Then, when offsets[0] is non-negative, it posts a
 * FocusUndoRedoTask for offsets[0] to offsets[1]. A detached view stops everything.
 */
package app.edit.focus;

import com.google.android.spw.wp.control.PrintWord;

import undo.EditOperation;

public final class TextEditRedoTask implements Runnable
{
	public final PrintWord printWord;
	public final boolean[] guards;
	public final boolean redrawCaret;
	public final long offset;
	public final long[] offsets;
	public final EditOperation operation;

	public TextEditRedoTask(PrintWord printWord, boolean[] guards, boolean redrawCaret, long offset, long[] offsets, EditOperation operation)
	{
		this.printWord = printWord;
		this.guards = guards;
		this.redrawCaret = redrawCaret;
		this.offset = offset;
		this.offsets = offsets;
		this.operation = operation;
	}

	@Override
	public void run()
	{
		if (!printWord.isViewAttached())
			return;

		// Refresh word state first
		if (!guards[0])
			printWord.refreshWordState();

		// Redraw the caret at the given offset
		if (redrawCaret) {
			if (printWord.debugLogging) android.util.Log.w("BugTrace", "handleTextEditRedo: redraw caret @offset=" + offset);
			printWord.updateTriggerCursorRedraw(offset);
			if (printWord.pageListView != null)
				printWord.pageListView.refreshPages();
		}

		// Focus selection/page for redo with desired operation type
		if (offsets[0] >= 0) {
			// Posting instead of running inline makes the focus task run after this one returns;
			// without a handler the focus step is skipped.
			if (printWord.handler != null)
				printWord.handler.post(new FocusUndoRedoTask(printWord, offsets[0], offsets[1], "handleTextEditRedo", operation));
		}
	}
}
