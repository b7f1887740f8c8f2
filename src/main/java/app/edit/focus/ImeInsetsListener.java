/*
 * Zooms the page list in when the soft keyboard appears and back out when it hides, driven by
 * window inset changes. printWord.cursorVisible holds the last seen keyboard state, so work
 * happens only on a change. printWord.pinchScale holds the zoom to return to and is reset to -1
 * after use.
 */
package app.edit.focus;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.wp.control.PrintWord;

public final class ImeInsetsListener implements OnApplyWindowInsetsListener
{
	public final PrintWord printWord;
	public final float fallbackZoom;

	public ImeInsetsListener(PrintWord printWord, float fallbackZoom)
	{
		this.printWord = printWord;
		this.fallbackZoom = fallbackZoom;
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
	{
		// In these states the insets are consumed and cursorVisible stays unchanged, so the
		// keyboard change is not recorded yet.
		if (printWord.enabled || printWord.pageListView == null || !printWord.pageListView.isPageReady() || printWord.pageListView.skipLayout)
			return WindowInsetsCompat.CONSUMED;

		boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
		if (imeVisible != printWord.cursorVisible) {
			printWord.cursorVisible = imeVisible;
			if (imeVisible) {
				// IME 弹出：记录当前缩放，并放大到便于编辑的倍率
				float base = printWord.pageListView.getZoom();
				if (base <= 0f) base = fallbackZoom;
				printWord.pinchScale = base;

				// 编辑目标缩放的基准
				float targetBase;
				// The target is twice a base zoom. When isSinglePageFit is false, the base is
				// previousFitZoom, or getZoomFor(0) if that is not positive. Otherwise it is
				// getZoomFor(1), or getFitZoom. It becomes 1 if every candidate is non-positive.
				if (!printWord.pageListView.isSinglePageFit()) {
					targetBase = printWord.pageListView.previousFitZoom;
					if (targetBase <= 0f) targetBase = printWord.pageListView.getZoomFor(0);
				} else {
					targetBase = printWord.pageListView.getZoomFor(1);
					if (targetBase <= 0f) targetBase = printWord.pageListView.getFitZoom();
				}
				if (targetBase <= 0f) targetBase = 1f;
				float target = targetBase * 2.0f; // 基准缩放的两倍

				if (printWord.debugLogging) android.util.Log.w("BugTrace", "imeVisibleListener IME shown before=" + base + " target=" + target + " listH=" + printWord.pageListView.getHeight());

				// Zooms in only when the current zoom is at or below the target. For example, base
				// 0.8 with targetBase 0.5 gives a target of 1.0 and animates. A base of 1.5 would
				// not animate, though pinchScale still stores 1.5.
				if (base < target - 1e-6f || Math.abs(base - target) < 1e-6f) {
					printWord.pageListView.setImeAdjustingLayout(true);
					printWord.animateZoom(printWord.pageListView.getZoom(), target, printWord.activeTouchSlot, printWord.mode);
				}
			} else {
				printWord.pageListView.setImeAdjustingLayout(false);
				// IME 收起：恢复到缩放前的倍率
				if (printWord.pinchScale > 0f) {
					int viewCX = printWord.pageListView.getWidth() / 2;
					int viewCY = printWord.pageListView.getHeight() / 2;
					View page = null;
					int count = printWord.pageListView.getChildCount();
					for (int i = 0; i < count; ++i) {
						APageListItem p = (APageListItem)printWord.pageListView.getChildAt(i);
						if (p != null) {
							int l = p.getLeft(), t = p.getTop(), r = p.getRight(), b = p.getBottom();
							if (viewCX >= l && viewCX <= r && viewCY >= t && viewCY <= b) {
								page = p;
								break;
							}
						}
					}
					if (page == null)
						page = printWord.pageListView.getCurrentPageView();

					if (page != null) {
						float curZ = printWord.pageListView.getZoom();
						// Converts the view center from view pixels to unzoomed page coordinates
						// to use as the zoom focus; for example, center x 540, page left 40 and
						// zoom 2 give focX 250. Negative results are clamped to 0.
						int focX = (int)((viewCX - page.getLeft()) / Math.max(curZ, 0.0001f));
						int focY = (int)((viewCY - page.getTop()) / Math.max(curZ, 0.0001f));
						if (focX < 0) focX = 0;
						if (focY < 0) focY = 0;
						printWord.animateZoom(curZ, printWord.pinchScale, focX, focY);
					} else {
						printWord.animateZoom(printWord.pageListView.getZoom(), printWord.pinchScale, printWord.activeTouchSlot, printWord.mode);
					}
					// 重置保存的缩放，避免误恢复
					printWord.pinchScale = -1f;
				}
			}
		}

		// 没有窗口级 insets 时直接消费掉
		return v.getRootWindowInsets() != null ? insets : WindowInsetsCompat.CONSUMED;
	}
}
