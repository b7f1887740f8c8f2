/*
 * Runs one of two focus updates chosen by mode: mode 0 calls setFocusLocation(false) only while
 * the view is attached and in edit mode, and any other value calls setFocusLocation(true)
 * unconditionally.
 */
package app.edit.focus;

import com.google.android.spw.wp.control.PrintWord;

public final class FocusTask implements Runnable
{
	/** 类型：0=页面控制器处于活动状态时 setFocusLocation(false), 其他=setFocusLocation(true) */
	public final int mode;
	public final PrintWord printWord;

	public FocusTask(PrintWord printWord, int mode)
	{
		this.mode = mode;
		this.printWord = printWord;
	}

	@Override
	public void run()
	{
		switch (mode) {
			case 0:
				if (!printWord.isViewAttached())
					return;
				if (printWord.isInEditMode()) {
					printWord.setFocusLocation(false);
				}
				break;
			default:
				// 重新定位并更新 handles
				printWord.setFocusLocation(true);
				break;
		}
	}
}
