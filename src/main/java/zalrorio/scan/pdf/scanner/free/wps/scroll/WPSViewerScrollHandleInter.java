package zalrorio.scan.pdf.scanner.free.wps.scroll;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListView;

import app.scroll.ScrollCallback;
import scroll.ScrollHandleListener;
import zalrorio.scan.pdf.scanner.free.wps.widget.CursorHandleView;

/**
 * The Word viewer's page area (R.id.scroll_handle_inter): it holds the page list, the draggable
 * scroll handle beside it and the cursor handle above it, and passes the list's page position on
 * to the screen's scroll callback. The bottom bar (primary) and the small page number (secondary)
 * swap through autoHideController while the pages move.
 */
public class WPSViewerScrollHandleInter extends RelativeLayout
        implements ScrollHandleListener, WPSScrollHandle.OnHandleScrollListener {

    public APageListView listView;
    public WPSScrollHandle scrollHandle;
    public CursorHandleView cursorHandleView;
    public ScrollCallback scrollCallback;
    public float lastTouchY = -1.0f;
    public float scrollProgress;
    public final AutoHideController autoHideController = new AutoHideController();
    private int pageCount;
    private boolean wpsParseFinished;
    private boolean documentReady;

    public WPSViewerScrollHandleInter(Context context) {
        super(context);
    }

    public WPSViewerScrollHandleInter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the primary view and hides the secondary one when the condition allows it. */
    public static final class AutoHideController {
        public View primaryView;
        public View secondaryView;
        public Condition condition;
    }

    /** Whether the primary view (the bottom bar) may show again. */
    public interface Condition {
        boolean isPrimaryAllowed();
    }

    /** Starts from a clean state: no drag and no progress. */
    public void initView() {
        lastTouchY = -1.0f;
        scrollProgress = 0.0f;
    }

    public void setPageNumViewClickListener(ScrollCallback callback) {
        scrollCallback = callback;
    }

    /** The bottom bar is the primary view; the divider with the small page number the secondary. */
    public void setBottomViews(View primary, View secondary) {
        autoHideController.primaryView = primary;
        autoHideController.secondaryView = secondary;
    }

    public APageListView getListView() {
        return listView;
    }

    public APageListView getPageListView() {
        return listView;
    }

    public WPSScrollHandle getWpsScrollHandle() {
        return scrollHandle;
    }

    /** The pages of the attached list; the count set last while no list is attached. */
    public int getPageCount() {
        return listView != null ? listView.getPageCount() : pageCount;
    }

    public void setPageCount(int count) {
        pageCount = count;
    }

    /** The page shown, counting from 1, or 0 while no list is attached. */
    public int getCurrentPageNum() {
        return listView == null ? 0 : listView.getCurrentPageNumber();
    }

    public boolean isWpsParseFinished() {
        return wpsParseFinished;
    }

    public void setWpsParseFinished(boolean finished) {
        wpsParseFinished = finished;
    }

    public boolean isDocumentReady() {
        return documentReady;
    }

    public void setDocumentReady(boolean ready) {
        documentReady = ready;
    }

    @Override
    public void onScrollChanged(float currentPosition, float maxScrollDistance, float totalDistance, boolean isLastPosition) {
        float progress = isLastPosition || maxScrollDistance <= 0 ? (isLastPosition ? 1.0f : 0.0f)
                : Math.max(0.0f, Math.min(1.0f, currentPosition / maxScrollDistance));
        scrollProgress = progress;
        if (scrollHandle != null && !scrollHandle.isTouched()) {
            scrollHandle.setScroll(progress);
        }
    }

    @Override
    public void onSelectionRectsChanged(Rectangle left, Rectangle right, boolean showLeftRight, boolean showBottom) {
        if (cursorHandleView != null) {
            // The caret handle sits under the start of the selection (the caret when nothing is
            // selected); null rectangles while zooming hide it.
            cursorHandleView.editCursorLocation = left == null ? null : new PointF(left.x, left.y + left.height);
            cursorHandleView.setVisibility(showLeftRight || showBottom ? VISIBLE : GONE);
            cursorHandleView.invalidate();
        }
    }

    @Override
    public void onPageScrolled(int pageNumber, float dragX, boolean touching) {
        View secondary = autoHideController.secondaryView;
        if (secondary != null && touching) {
            secondary.setVisibility(VISIBLE);
        }
        if (scrollCallback != null) {
            scrollCallback.onPageScrolled(pageNumber, getPageCount());
        }
    }

    @Override
    public void reset() {
        lastTouchY = -1.0f;
        scrollProgress = 0.0f;
        if (scrollHandle != null) {
            scrollHandle.setScroll(0.0f);
        }
    }

    /** The handle was dragged to progress (0 to 1): the list goes to that page. */
    @Override
    public void onHandleScrolled(float progress) {
        scrollProgress = progress;
        int count = getPageCount();
        if (listView != null && count > 0) {
            int index = Math.min(count - 1, (int) (progress * count));
            listView.setCurrentPage(Math.max(0, index));
        }
    }

    @Override
    public void onHandleHidden() {
        if (scrollCallback != null) {
            scrollCallback.onHandleHidden();
        }
    }
}
