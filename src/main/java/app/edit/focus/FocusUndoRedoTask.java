/*
 * Moves focus to the range touched by an undo or redo. It clamps [rangeStart, rangeEnd) to the
 * document length and maps both ends to page indices. For text edits it asks
 * postEnsureTargetPageVisibleWithRetry to bring the start page into view; otherwise it selects the
 * range in the Highlight and starts postEnsureSelectionVisibleWithRetry at attempt 0. A missing
 * view, document or highlight, or a document length of zero or less, ends the task silently.
 */
package app.edit.focus;

import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;

import model.Document;

import selection.Highlight;

import undo.EditOperation;

public final class FocusUndoRedoTask implements Runnable
{
	public final PrintWord printWord;
	public final long rangeStart;
	public final long rangeEnd;
	public final String from;
	public final EditOperation operation;

	public FocusUndoRedoTask(PrintWord printWord, long rangeStart, long rangeEnd, String from, EditOperation operation)
	{
		this.printWord = printWord;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.from = from;
		this.operation = operation;
	}

	@Override
	public void run()
	{
		if (!printWord.isViewAttached() || !printWord.hasWordControl() || printWord.editorHost == null || printWord.pageRoot == null || printWord.pageListView == null) {
			return;
		}

		Word w = printWord.editorHost.word;
		if (!(w instanceof Word)) {
			return;
		}

		Document doc = printWord.pageRoot.word.getDocument();
		if (doc == null) {
			return;
		}

		// A throw from getLength leaves docEnd at 0, which the next check treats as an empty
		// document.
		long docEnd = 0L;
		try {
			docEnd = doc.getLength();
		} catch (Throwable ignored) {}

		if (docEnd <= 0) {
			return;
		}

		// Clamp the range to valid document bounds
		long[] clamped = PrintWord.clampRange(rangeStart, rangeEnd, docEnd);
		if (clamped == null || clamped.length != 2) {
			return;
		}

		long start = clamped[0];
		long endExclusive = clamped[1];
		// Ensure at least 1 char for page resolution
		long safeEnd = Math.max(start + 1L, endExclusive);

		// Pages come from start and from safeEnd - 1, the last included character. For an empty
		// range such as [10,10), safeEnd becomes 11, so both lookups use offset 10 and land on the
		// same page.
		int startPage = printWord.findPageIndexForOffset(start);
		int endPage = printWord.findPageIndexForOffset(safeEnd - 1L);

		// A negative lookup falls back to page 0 for the start and to the start page for the end.
		if (startPage < 0) startPage = 0;
		if (endPage < 0) endPage = startPage;

		String fromLabel = from;

		if (printWord.debugLogging) {
			StringBuilder sb = new StringBuilder(128);
			sb.append("focusSelectionForUndoRedoWithRange: from=").append(fromLabel).append(", opType=").append(operation.type).append(", isEditText=").append(operation.isEditText()).append(", targetRange=[").append(start).append(",").append(endExclusive).append("], pages=[").append(startPage).append(",").append(endPage).append("], docLen=");
			sb.append(docEnd);
			android.util.Log.d("PrintWord", sb.toString());
		}

		// For text_edit: ensure target page is prepared/visible then update cursor (no UI handles)
		if (operation.isEditText()) {
			printWord.postEnsureTargetPageVisibleWithRetry(startPage, 0, fromLabel);
			return;
		}

		Highlight highlight = w.getHighlight();
		if (highlight == null) {
			return;
		}

		// The highlight is activated and cleared before the new range is set, and refresh then
		// applies it. If any step throws, the task logs and stops before scrolling.
		try {
			// Reset the highlight and select the target range
			highlight.setActive(true);
			highlight.clear();
			highlight.setRange(start, endExclusive);
			highlight.refresh();
		} catch (Throwable t) {
			android.util.Log.w("PrintWord", "focusSelectionForUndoRedoWithRange: set highlight failed", t);
			return;
		}

		printWord.postEnsureSelectionVisibleWithRetry(startPage, endPage, 0, fromLabel);
	}
}
