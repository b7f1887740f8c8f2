package app.edit.focus;

import com.google.android.spw.wp.control.PrintWord;

public final class LayoutTask implements Runnable
{
	/** 类型：0=requestLayout, 其他=setImeAdjustingLayout(false) */
	public final int mode;
	public final PrintWord word;

	public LayoutTask(PrintWord word, int mode)
	{
		this.mode = mode;
		this.word = word;
	}

	@Override
	public void run()
	{
		// Mode 0 requests a layout if the view exists; other modes turn IME-adjusting layout off, and only
		// while it is on.
		switch (mode) {
			case 0:
				if (word.pageListView != null)
					word.pageListView.requestLayout();
				break;
			default:
				if (word.pageListView != null && word.pageListView.imeAdjustingLayout)
					word.pageListView.setImeAdjustingLayout(false);
				break;
		}
	}
}
