/*
 * Defers a text-edit undo: when run, it hands the stored operation and its four arrays, held by
 * reference rather than copied, to PrintWord.handleTextEditUndo. The constructor takes positions
 * before flags, but the handler receives flags first.
 */
package app.edit.focus;

import com.google.android.spw.wp.control.PrintWord;

import undo.EditOperation;

public final class ApplyStateTask implements Runnable
{
	public final PrintWord printWord;
	public final EditOperation state;
	public final boolean[] flags;
	public final long[] positions;
	public final boolean[] pageFlags;
	public final boolean[] lineFlags;

	public ApplyStateTask(PrintWord printWord, EditOperation state, long[] positions, boolean[] flags, boolean[] pageFlags, boolean[] lineFlags)
	{
		this.printWord = printWord;
		this.state = state;
		this.flags = flags;
		this.positions = positions;
		this.pageFlags = pageFlags;
		this.lineFlags = lineFlags;
	}

	@Override
	public void run()
	{
		printWord.handleTextEditUndo(state, flags, positions, pageFlags, lineFlags);
	}
}
