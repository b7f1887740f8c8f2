/*
 * The undo counterpart of TextEditRedoTask, with the same steps: a refresh unless guards[0] is
 * set, an optional caret redraw at offset with a page refresh, and, when offsets[0] is
 * non-negative, a posted FocusUndoRedoTask labelled handleTextEditUndo.
 */
package app.edit.focus;

import com.google.android.spw.wp.control.PrintWord;

import undo.EditOperation;

public final class TextEditUndoTask implements Runnable
{
	public final PrintWord printWord;
	public final boolean[] guards;
	public final boolean redrawCaret;
	public final long offset;
	public final long[] offsets;
	public final EditOperation operation;

	public TextEditUndoTask(PrintWord printWord, boolean[] guards, boolean redrawCaret, long offset, long[] offsets, EditOperation operation)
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
		// A detached view ends the task before any step, including the closing success log line.
		if (!printWord.isViewAttached())
			return;

		// Refresh word state first
		if (!guards[0])
			printWord.refreshWordState();

		// Redraw the caret at the given offset
		if (redrawCaret) {
			if (printWord.debugLogging) android.util.Log.w("BugTrace", "handleTextEditUndo: redraw caret @offset=" + offset);
			printWord.updateTriggerCursorRedraw(offset);
			if (printWord.pageListView != null)
				printWord.pageListView.refreshPages();
		}

		// Focus selection/page for undo with desired operation type
		if (offsets[0] >= 0) {
			// With no handler the focus step is dropped silently, while the task still reaches the
			// success log.
			if (printWord.handler != null)
				printWord.handler.post(new FocusUndoRedoTask(printWord, offsets[0], offsets[1], "handleTextEditUndo", operation));
		}

		if (printWord.debugLogging) {
			android.util.Log.d("PrintWord", "handleTextEditUndo: ========== END TEXT EDIT UNDO SUCCESS ==========");
		}
	}
}
