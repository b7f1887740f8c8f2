/*
 * Checks whether the current text selection is on screen. If it is not, it scrolls toward the
 * start page or requests a layout, then posts itself again through
 * postEnsureSelectionVisibleWithRetry with attempt + 1. Each stage that is not ready yet ends in
 * that same retry step: a zero-size list, a start page off screen, no page views, or no selection
 * rectangles. Once at least one end of the selection is inside the view, it caches the page items
 * as startItem and endItem and calls setFocusLocation(true) to place the handles.
 */
package app.edit.focus;

import android.graphics.Rect;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;

import selection.Highlight;

public final class EnsureSelectionVisibleTask implements Runnable
{
	public final PrintWord printWord;
	public final int startPage;
	public final int endPage;
	public final int attempt;
	public final String origin;

	public EnsureSelectionVisibleTask(PrintWord printWord, int startPage, int endPage, int attempt, String origin)
	{
		this.printWord = printWord;
		this.startPage = startPage;
		this.endPage = endPage;
		this.attempt = attempt;
		this.origin = origin;
	}

	@Override
	public void run()
	{
		// A missing editor piece makes the run a no-op with no rescheduling, unlike the later
		// checks, which retry.
		if (!printWord.isViewAttached() || !printWord.hasWordControl() || printWord.editorHost == null || printWord.pageRoot == null || printWord.pageListView == null) {
			return; // 控件或视图未就绪
		}
		Word w = printWord.editorHost.word;
		// Since w is declared as Word, this instanceof test fails only when w is null.
		if (!(w instanceof Word)) {
			return;
		}

		final Highlight highlight = w.getHighlight();
		if (highlight == null || !highlight.hasSelection()) {
			return; // 没有选区
		}

		final APageListView pl = printWord.pageListView;
		if (pl.getWidth() <= 0 || pl.getHeight() <= 0) {
			// 视图尚未完成布局，稍后再试
			printWord.postEnsureSelectionVisibleWithRetry(startPage, endPage, attempt + 1, origin);
			return;
		}

		// 先确保起始页确实在可见区域内
		boolean startPageVisibleFlag = printWord.isPageIndexActuallyVisible(startPage);
		if (!startPageVisibleFlag) {
			if (printWord.debugLogging) {
				android.util.Log.d("PrintWord", "postEnsureSelectionVisibleAndUpdateHandlesWithRetry: target page not visible, will scroll. from=" + origin + ", attempt=" + attempt + ", targetStartPage=" + startPage + ", currentIndex=" + pl.getCurrentIndex() + ", childCount=" + pl.getChildCount());
			}
			printWord.safeScrollToPage(startPage, origin);
			printWord.postEnsureSelectionVisibleWithRetry(startPage, endPage, attempt + 1, origin);
			return;
		}

		// 获取起始页/结束页对应的显示项
		APageListItem startPageView = pl.getPageViewAt(startPage);
		// It scrolls only when both page views are missing; if just one exists, the code goes on
		// and only that end can be tested for visibility.
		APageListItem endPageView = pl.getPageViewAt(endPage);

		// 如果起始/结束页都获取不到（可能不可见），需要滚动到对应页
		if (startPageView == null && endPageView == null) {
			if (printWord.debugLogging) {
				android.util.Log.w("PrintWord", "postEnsureSelectionVisibleAndUpdateHandlesWithRetry: pageView not ready (not visible), will scroll, attempt=" + attempt + ", from=" + origin + ", startPage=" + startPage + ", endPage=" + endPage);
			}
			printWord.safeScrollToPage(startPage, origin);
			printWord.postEnsureSelectionVisibleWithRetry(startPage, endPage, attempt + 1, origin);
			return;
		}

		Rect endRect = null;
		Rect startRect = null;
		// A throw from either getter is swallowed, which leaves that rectangle null so it is
		// handled like a missing one.
		try {
			startRect = highlight.getStartRect();
			endRect = highlight.getEndRect();
		} catch (Throwable ignored) {}

		// 如果两端矩形都获取不到，说明布局尚未就绪，重试一下
		if (startRect == null && endRect == null) {
			try {
				pl.requestLayout();
			} catch (Throwable ignored) {}
			printWord.postEnsureSelectionVisibleWithRetry(startPage, endPage, attempt + 1, origin);
			return;
		}

		// An end whose rectangle or page view is null stays counted as not visible.
		boolean startVisible = false;
		boolean endVisible = false;
		if (startRect != null && startPageView != null) {
			Rectangle r = new Rectangle();
			// The start end is measured at the top-left corner of its rectangle, with the line
			// height taken as bottom minus top; for example, top 100 and bottom 120 give a height
			// of 20. The end end below uses its bottom-right corner instead.
			printWord.fillRectForItem(r, startRect.left, startRect.top, startRect.bottom - startRect.top, startPageView);
			startVisible = printWord.isOriginInView(r);
		}
		if (endRect != null && endPageView != null) {
			Rectangle r = new Rectangle();
			printWord.fillRectForItem(r, endRect.right, endRect.bottom, endRect.bottom - endRect.top, endPageView);
			endVisible = printWord.isOriginInView(r);
		}

		// 两端都不在视口内时滚动到起始页并重试
		if (!startVisible && !endVisible) {
			if (printWord.debugLogging) {
				android.util.Log.d("PrintWord", "postEnsureSelectionVisibleAndUpdateHandlesWithRetry: selection not visible, will scroll. from=" + origin + ", attempt=" + attempt + ", startVisible=" + startVisible + ", endVisible=" + endVisible + ", startPage=" + startPage + ", endPage=" + endPage);
			}
			printWord.safeScrollToPage(startPage, origin);
			printWord.postEnsureSelectionVisibleWithRetry(startPage, endPage, attempt + 1, origin);
		} else {
			if (printWord.debugLogging) {
				android.util.Log.d("PrintWord", "postEnsureSelectionVisibleAndUpdateHandlesWithRetry: selection already visible, skip scroll. from=" + origin + ", attempt=" + attempt + ", startVisible=" + startVisible + ", endVisible=" + endVisible + ", startPage=" + startPage + ", endPage=" + endPage);
			}
			// 选区至少一端在可见区域内，缓存当前页面项并刷新句柄
			if (startPageView != null) printWord.startItem = startPageView;
			if (endPageView != null) printWord.endItem = endPageView;

			try {
				pl.requestLayout();
			} catch (Throwable ignored) {}

			// Runs only after at least one end proved visible, so the handle placement follows the
			// page items cached just above.
			printWord.setFocusLocation(true);
		}
	}
}
