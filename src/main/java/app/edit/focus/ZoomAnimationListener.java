/*
 * Applies each frame of a zoom animation to the page list for a fixed page index and scroll mode,
 * and records the last applied value in printWord.pendingZoom.
 */
package app.edit.focus;

import android.animation.ValueAnimator;

import com.google.android.spw.wp.control.PrintWord;

public final class ZoomAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
	public final PrintWord printWord;
	public final int pageIndex;
	public final int scrollMode;

	public ZoomAnimationListener(PrintWord printWord, int pageIndex, int scrollMode)
	{
		this.printWord = printWord;
		this.pageIndex = pageIndex;
		this.scrollMode = scrollMode;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator a)
	{
		float v = (Float)a.getAnimatedValue();

		// Frames within 0.01 of the last applied zoom are skipped; for example, after 1.500 a
		// frame of 1.505 is skipped but 1.512 is applied. A negative pendingZoom always lets the
		// frame through.
		if (printWord.pendingZoom < 0f || Math.abs(v - printWord.pendingZoom) >= 0.01f) {
			printWord.pageListView.applyZoom(true, pageIndex, v, scrollMode);
			printWord.pendingZoom = v;
		}
	}
}
