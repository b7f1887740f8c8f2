/*
 * Shows a document's pages as a vertical column of adapter views. The column can be panned, flung,
 * pinch-zoomed and zoomed by double tap. Gesture callbacks only change the shared fields offsetX,
 * offsetY and scale and then call requestLayout. onLayout then runs layoutPages, which places
 * currentPage with computeBounds, stacks following pages below it and earlier pages above it, uses
 * up the pending offsets and moves currentPage when a neighbour takes over. Page views live in
 * pageViews, keyed by PageKey: each layout clears every visible flag, findPageView(…, true) and
 * obtainPageView set it again, and recycleViews evicts the unflagged views into a weak cache that
 * adapter.getView reuses. For a PDFPageAdapter, the repository's page sizes feed totalHeight and
 * the per-page offsets used for scrollbar sync and page switching.
 */
package lib.zj.pdfeditor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.appcompat.app.signature.SignatureImageViewGroup;

import background.BackgroundRunnable;
import dispatch.DispatchRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zalrorio.scan.pdf.scanner.free.R;

import pagelistener.PageActionListener;
import pagelistener.PageOrientationListener;
import pagemodel.PageFitVisitor;
import pagemodel.PageKey;
import pagemodel.PageOffset;
import pagemodel.PageSize;
import zalrorio.scan.pdf.scanner.free.reader.PDFScrollHandle;
import readerlistener.PageScrollListener;
import readerlistener.ZoomChangeListener;
import app.tools.click.LayoutRunnable;

public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
        ScaleDetector.ScaleListener, Runnable, GestureDetector.OnDoubleTapListener {

    /**
     * Animates a double-tap zoom. Each frame sets scale to the animated value and shifts the outer
     * offsets so the anchor point given to the constructor stays at the same screen position; the
     * end of the animation refreshes the pages and reports the final scale.
     */
    public final class ZoomListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        /**
         * Screen coordinates of the zoom anchor, fixed for the whole animation; because they
         * shadow the outer fields, the outer offsets are reached through ReaderView.this.
         */
        public final float offsetX;
        public final float offsetY;

        public ZoomListener(float x, float y) {
            offsetX = x;
            offsetY = y;
        }

        @Override
        public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            float oldScale = scale;
            scale = value;
            // Ratio of the new scale to the previous frame's scale; for example, going from 2.0 to
            // 2.5 gives 1.25.
            float factor = value / oldScale;
            View pageView = findPageView(currentPage, false);
            if (pageView == null) {
                return;
            }
            // Distance from the anchor to the current page's top-left corner, including the
            // pending offset. The next two lines add d - d*factor, so a point d pixels from the
            // corner stays under the anchor: with d = 100 and factor 1.25, the offset changes by
            // -25 while that point moves 25 px outward.
            int blockOffsetX = (int) offsetX - (pageView.getLeft() + ReaderView.this.offsetX);
            int blockOffsetY = (int) offsetY - (pageView.getTop() + ReaderView.this.offsetY);
            ReaderView.this.offsetX = (int) (blockOffsetX - blockOffsetX * factor + ReaderView.this.offsetX);
            ReaderView.this.offsetY = (int) (blockOffsetY - blockOffsetY * factor + ReaderView.this.offsetY);
            // The adjusted offsets are applied, and reset, by layoutPages during the layout this
            // requests.
            requestLayout();
        }

        @Override
        public final void onAnimationStart(@NonNull Animator animation) {

        }

        @Override
        public final void onAnimationEnd(@NonNull Animator animation) {
            findPageView(currentPage, false);
            if (ReaderView.this.scale == 1) {
                int defaultPage = DEFAULT_PAGE_INDEX;
            }
            // Once the final scale is set, subclasses re-render the visible pages through the
            // posted refresh, and the listener then gets the zoom end followed by the final scale.
            postPageRefresh();
            if (zoomChangeListener != null) {
                zoomChangeListener.onZoomEnd();
                zoomChangeListener.onZoomChanged(scale);
            }
        }

        @Override
        public final void onAnimationCancel(@NonNull Animator animation) {

        }

        @Override
        public final void onAnimationRepeat(@NonNull Animator animation) {

        }
    }

    /**
     * Page that layoutPages and updateCurrentPage fall back to whenever the whole document fits
     * inside the view height.
     */
    public static final int DEFAULT_PAGE_INDEX = 0;
    /**
     * Every page view that is currently a child. The PageKey visible flag marks the views used by
     * the layout in progress, and lookups scan the entries for a matching position instead of
     * hashing on a position.
     */
    public final HashMap<PageKey, View> pageViews = new HashMap<>();
    /**
     * Signature views per page position, kept in step by addSignView and removeSignView;
     * hasSignViews reads it.
     */
    public final HashMap<Integer, List<View>> childSignViews = new HashMap<>();
    /**
     * Weakly held page views that were detached from layout, capped at 100 entries by
     * recycleViews; getCacheView hands them to adapter.getView for reuse.
     */
    public final ArrayList<WeakReference<View>> recycledViews = new ArrayList<>();
    public Adapter adapter;
    /**
     * Anchor page of the layout: it is laid out first, and every other page is placed relative to
     * its bounds.
     */
    public int currentPage;
    /**
     * Zoom factor applied to every child by applyScale. Pinching keeps it in [1, 10], and double
     * tap cycles it through 1, 2 and 3.
     */
    public float scale = 1;
    /**
     * Top of each page in view pixels: the height of the pages before it, as a share of the summed
     * heights, times the view height. getPageTop falls back to averagePageHeight while this list
     * is empty.
     */
    public final ArrayList<Float> pageTopOffsets = new ArrayList<>();
    public final ArrayList<Float> pageLeftOffsets = new ArrayList<>();
    public int pageSpacing = 0;
    public int pageMargin = 0;
    /**
     * View height divided by page count, used as the page top step when per-page offsets are
     * unavailable (more than 20 pages, or no known sizes).
     */
    public float averagePageHeight = 0;
    /**
     * Requests that focusRect on page focusPage be scrolled into view after the next layout. The
     * rectangle is in page coordinates and gets scaled by that page's editor scale; the request
     * stays pending while the rectangle is empty.
     */
    public boolean pendingFocus = false;
    /**
     * Set when focus handling starts another layout; that layout then re-renders the visible PDF
     * pages once and clears the flag.
     */
    public boolean needsRefresh = false;
    public final RectF focusRect = new RectF();
    public int focusPage = -1;
    /**
     * When true, layoutPages pushes the current position to scrollHandle. scrollToPosition clears
     * it so the handle is not written back while it drives the view, and any touch sets it again.
     */
    public boolean autoUpdateScroll = true;
    public PageScrollListener pageScrollListener;
    public GestureDetector gestureDetector;
    public ScaleDetector scaleDetector;
    public Scroller scroller;
    public BaseAdParser layoutHandler;
    /**
     * Pending pan in pixels since the last layout. Drag, fling, zoom and focus code add to it, and
     * layoutPages applies it and resets it to zero.
     */
    public int offsetX;
    public int offsetY;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public PDFScrollHandle scrollHandle;
    /**
     * Summed page sizes plus spacing. They stay -1 until computed, which is why every check also
     * requires them to be > 0.
     */
    public long totalHeight = -1;
    public long totalWidth = -1;
    /**
     * True from ACTION_DOWN to ACTION_UP; while set, run() holds back the scroll-finished work.
     */
    public boolean touching;
    public boolean outOfMemoryShown = false;
    public boolean orientationChanged = false;
    public int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Makes the next layoutPages place the current page from the origin instead of continuing from
     * its old position; goToPage and orientation changes set it.
     */
    public boolean pendingLayout;
    public PageActionListener pageOperateListener;
    public ZoomChangeListener zoomChangeListener;
    public boolean scaling;
    /**
     * Scroller position at the previous run() step, so each step adds only the delta to the
     * offsets. Flings start at (0,0), so these are reset to zero before a fling.
     */
    public int lastFlingX;
    public int lastFlingY;
    /**
     * Set by onDown and cleared by onScroll, so a tap with no drag skips the refresh on ACTION_UP.
     */
    public boolean downTouched;
    /**
     * While true, onScale ignores the gesture; onScaleBegin clears it at the start of each pinch.
     */
    public boolean scaleBlocked;
    /**
     * Pinch focus at the previous onScale step, or -1 before the first step, so moving both
     * fingers also pans.
     */
    public float lastFocusX;
    public float lastFocusY;

    public ReaderView(Context context) {
        super(context);
        init(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview skips init, so no detectors or resource dimensions are set up
        // there.
        if (isInEditMode()) {
            return;
        }
        init(context);
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Pops views from the front of the cache, discarding references whose view was already
     * collected. It returns null when nothing usable is left, so the adapter builds a new view.
     */
    private View getCacheView() {
        View cache = null;
        while (!recycledViews.isEmpty() && cache == null) {
            WeakReference<View> remove = recycledViews.remove(0);
            if (remove == null) {
                continue;
            }
            if (remove.get() != null) {
                cache = remove.get();
            }
        }
        return cache;
    }

    /**
     * Obtains the pages after currentPage until twice the view height is covered or the last page
     * is reached, stopping at a page that measures zero. Example: a 1000 px view with 800 px pages
     * gives a budget of 2000, so pages +1, +2 and +3 are taken (2000 → 1200 → 400 → -400).
     */
    private List<View> getNextViews() {
        View itemView;
        List<View> list = new ArrayList<>();
        int height = getHeight() * 2;
        int position = currentPage;
        // The post-increment tests the old position, so the first page obtained is currentPage + 1
        // and the last one possible is getCount() - 1.
        while (height > 0 && position++ < adapter.getCount() - 1) {
            itemView = obtainPageView(position);
            if (itemView.getMeasuredHeight() == 0) {
                break;
            }
            height -= itemView.getMeasuredHeight();
            list.add(itemView);
        }
        return list;
    }

    /**
     * Works like getNextViews but walks backwards, so the list is ordered nearest page first;
     * layoutPages relies on that order when it stacks pages upwards.
     */
    private List<View> getPreviousViews() {
        List<View> list = new ArrayList<>();
        View itemView;

        int height = getHeight() * 2;
        int position = currentPage;

        // The post-decrement tests the old value, so currentPage 0 gives an empty list.
        while (height > 0 && position-- > 0) {
            itemView = obtainPageView(position);
            if (itemView.getMeasuredHeight() == 0) {
                break;
            }
            height -= itemView.getMeasuredHeight();
            list.add(itemView);
        }
        return list;
    }

    /**
     * 附加到视图之后，可在此回调
     *
     * @param v 附加的视图
     */
    public void onPageAttached(View v) {

    }

    /**
     * 缩放之后，会调用此方法通知子类
     *
     * @param v     要缩放的视图对象
     * @param scale 当前缩放比例
     */
    public void onPageScaled(View v, Float scale) {

    }

    /**
     * 缩放之后，附加重新渲染视图。
     */
    public final void postPageRefresh() {
        // While loading is skipped, subclasses are not asked to re-render.
        if (skipLoad) {
            return;
        }
        // Posted so the pass runs after the current layout and sees its final visible flags and
        // positions.
        post(new Runnable() {
            @Override
            public final void run() {
                for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
                    if (entity.getKey().visible) {
                        View view = entity.getValue();
                        onPageScaled(view, scale);
                        onPageAttached(view);
                    }
                }
            }
        });
    }

    public void onPageRemoved(View view) {
    }

    /**
     * Called by obtainPageView once for each view newly obtained from the adapter, before
     * onPageScaled.
     */
    public void onPageCreated(View view) {
    }

    /**
     * Redraws content and overlay for visible PageView pages only; cached views are not touched.
     */
    public final void refreshPageViews() {
        for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
            if (entity.getKey().visible) {
                View view = entity.getValue();
                if (view instanceof PageView) {
                    PageView pageView = (PageView) view;
                    pageView.refreshView();
                    pageView.refreshOverlay();
                }
            }
        }
    }

    /**
     * Turns on display mode for visible PDF pages.
     */
    public final void applyDisplayMode() {
        for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
            if (entity.getKey().visible) {
                View view = entity.getValue();
                if (view instanceof PDFPageView) {
                    PDFPageView pageView = (PDFPageView) view;
                    pageView.setDisplayMode(true);
                }
            }
        }
        // Cached views get the same mode, so a reused view comes back consistent; collected
        // references yield null, which fails the instanceof check.
        for (int i = recycledViews.size() - 1; i >= 0; i--) {
            View view = recycledViews.get(i).get();
            if (view instanceof PDFPageView) {
                PDFPageView pageView = (PDFPageView) view;
                pageView.setDisplayMode(true);
            }
        }
    }

    /**
     * 删除签名布局
     *
     * @param signView 要删除的签名
     */
    public final void removeSignView(SignatureImageViewGroup signView) {
        // The caller gives no page, so the view is removed from every page's list and then
        // detached from whatever parent holds it.
        for (Map.Entry<Integer, List<View>> entity : childSignViews.entrySet()) {
            entity.getValue().remove(signView);
        }
        ViewParent parentViewGroup = signView.getParent();
        if (parentViewGroup != null) {
            ViewGroup viewRoup = (ViewGroup) parentViewGroup;
            viewRoup.removeView(signView);
        }
    }

    public void onPageSelected(int pageNumber) {
    }

    /**
     * 设置视图内容以适配视图宽度
     */
    public final void fitToWidth() {
        // Acts only for a PDF adapter, and only when the fit mode really changes to WIDTH. It then
        // resizes every known page size under the repository lock, recomputes the offsets and
        // re-renders the held pages.
        if (adapter instanceof PDFPageAdapter) {
            PageFitVisitor oldMode = ((PDFPageAdapter) adapter).repository().fitMode;
            PageFitVisitor mode = PageFitVisitor.WIDTH;
            if (mode != oldMode) {
                DocumentRepository manager = ((PDFPageAdapter) adapter).repository();
                // onSizeChanged also locks this repository, so fit-mode and view-size changes
                // cannot interleave while page sizes are recalculated.
                synchronized (manager) {
                    manager.fitMode = mode;
                    SparseArray<PageSize> pageSizes = manager.pageSizes;
                    for (int i = 0, size = pageSizes.size(); i < size; i++) {
                        PageSize pageSize = pageSizes.valueAt(i);
                        if (pageSize != null) {
                            manager.resizePage(pageSize);
                        }
                    }
                }
                // Offsets and totals depend on page sizes, so they must be rebuilt after resizing
                // and before rendering.
                updateVerticalOffsets();
                updateHorizontalOffsets();
                renderPages();
            }

        }
    }

    /**
     * 更新各页面的水平偏移量
     */
    public final void updateHorizontalOffsets() {
        //页面数量不超过20才进行计算，否则采用上次计算的偏移
        if (!(adapter instanceof PDFPageAdapter) || ((PDFPageAdapter) adapter).core.countPages() > 20) {
            return;
        }
        // Sums the page widths, sets totalWidth, then gives each page a left offset equal to the
        // width before it, as a share of the summed widths, times the view width. Example: widths
        // 600 and 400 in a 1000 px view give offsets 0 and 600.
        SparseArray<PageSize> pageSizes = ((PDFPageAdapter) adapter).repository().pageSizes;
        int spacing = pageSizes.size();
        int sizes = 0;
        long currentSize = 0;
        totalWidth = 0;

        for (int i = 0; i < spacing; i++) {
            PageSize entry = pageSizes.valueAt(i);
            if (entry == null) {
                continue;
            }
            sizes += entry.width;
        }
        // With a single page there is no gap. The spacing product is taken as long so a large page
        // count cannot overflow int.
        if (spacing == 1) {
            totalWidth = sizes;
        } else {
            totalWidth = sizes + (long) pageSpacing * (spacing - 1);
        }
        // When no widths are known, the method returns before clearing, so earlier offsets stay in
        // use.
        if (sizes == 0) {
            getWidth();
            adapter.getCount();
            return;
        }
        pageLeftOffsets.clear();
        for (int i = 0; i < spacing; i++) {
            PageSize entry = pageSizes.get(i);
            if (entry == null) {
                continue;
            }
            pageLeftOffsets.add(currentSize / (float) sizes * getWidth());
            currentSize += entry.width;
        }
    }


    /**
     * 重新渲染页面视图
     */
    public final void renderPages() {
        // For each held page, copies the repository's current size into the view. Only when that
        // size grows in either dimension does it start a full-page render into a new bitmap; it
        // then requests layout and re-measures at the current scale. Every held view is cast to
        // PageView.
        for (Map.Entry<PageKey, View> entry : pageViews.entrySet()) {
            PageView pdfPageView = (PageView) entry.getValue();
            if (pdfPageView == null) {
                continue;
            }

            if (adapter == null) {
                continue;
            }
            if (adapter instanceof PDFPageAdapter) {
                DocumentRepository manager = ((PDFPageAdapter) adapter).repository();
                PageSize pageSize = manager.pageSizes.get(entry.getKey().position);
                if (pageSize == null) {
                    continue;
                }
                Point oldSize = new Point(pageSize.width, pageSize.height);
                float oldScale = pageSize.scale;
                // A local copy keeps both skip checks for this page consistent.
                boolean skipLoad = this.skipLoad;
                Point oldPageSize = pdfPageView.pageSize;
                if (oldPageSize != null) {
                    pdfPageView.setPageSize(oldSize, oldScale);
                    Point newPageSize = pdfPageView.pageSize;
                    // A smaller size reuses the existing bitmap; only growth needs a fresh full
                    // render.
                    if (newPageSize.x > oldPageSize.x || newPageSize.y > oldPageSize.y) {
                        if (!skipLoad) {
                            Bitmap bitmap = PageView.createBitmap(newPageSize.x, newPageSize.y);
                            new PageRenderTask(pdfPageView, pdfPageView.createDrawTask(bitmap, pdfPageView.pageSize.x, pdfPageView.pageSize.y, 0, 0, pdfPageView.pageSize.x, pdfPageView.pageSize.y), bitmap).worker.execute(new Void[0]);
                        }
                    }
                    pdfPageView.requestLayout();
                    // Zoomed or high-quality pages also get a LayoutRunnable posted, unless
                    // loading is skipped.
                    if ((pdfPageView.zoom != 1f || pdfPageView.highQuality)) {
                        if (!skipLoad) {
                            pdfPageView.post(new LayoutRunnable(pdfPageView, 10));
                        }
                    }
                }
                // Re-measures at the current scale so the new page size takes effect in the next
                // layout.
                applyScale(pdfPageView);
            }
        }
    }

    /**
     * 更新各页面的垂直偏移量
     */
    public final void updateVerticalOffsets() {
        // Same scheme as updateHorizontalOffsets, with heights. Example: heights 1000, 1000 and
        // 500 in an 800 px view sum to 2500 and give tops 0, 320 and 640.
        if (!(adapter instanceof PDFPageAdapter) || adapter.getCount() > 20) {
            return;
        }
        SparseArray<PageSize> pageSizes = ((PDFPageAdapter) adapter).repository().pageSizes;
        int spacing = pageSizes.size();
        int sizes = 0;
        long currentSize = 0;

        for (int i = 0; i < spacing; i++) {
            PageSize entry = pageSizes.valueAt(i);
            if (entry == null) {
                continue;
            }
            sizes += entry.height;
        }
        if (spacing == 1) {

            totalHeight = sizes;
        } else {
            totalHeight = sizes + (long) pageSpacing * (spacing - 1);
        }
        // With no known heights, the top step falls back to an even split of the view height, and
        // the existing offsets are left untouched.
        if (sizes == 0) {
            averagePageHeight = (float) getHeight() / adapter.getCount();
            return;
        }
        pageTopOffsets.clear();
        for (int i = 0; i < spacing; i++) {
            PageSize entry = pageSizes.get(i);
            if (entry == null) {
                continue;
            }
            pageTopOffsets.add(currentSize / (float) sizes * getHeight());
            currentSize += entry.height;
        }
    }

    /**
     * 设置显示页面
     *
     * @param pageNumber 要显示的页面。范围是[0，countPages-1]
     * @param toPage     true 时布局后同步滚动条位置
     */
    public final void goToPage(int pageNumber, boolean toPage) {
        // Out-of-range page numbers are ignored, so currentPage stays valid for findPageView and
        // computeBounds.
        if (pageNumber < 0 || pageNumber >= adapter.getCount()) {
            return;
        }
        // Listeners learn of the page change at once. pendingLayout makes the next layout place
        // the page from the origin, and computeBounds then snaps it into place.
        autoUpdateScroll = toPage;
        currentPage = pageNumber;
        notifyPageChanged(currentPage);
        pendingLayout = true;
        requestLayout();
    }

    /**
     * 设置PDF文档操作对象
     *
     * @param core 对PDF文档进行操作的对象
     */
    public final void setCore(ZjPDFCore core, boolean needClear) {
        // Swaps the document core on the adapter, on every visible PDF page and on every cached
        // one, so reused views also use the new core.
        if (adapter instanceof PDFPageAdapter) {
            ((PDFPageAdapter) adapter).core = core;
        }
        for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
            if (entity.getKey().visible) {
                View view = entity.getValue();
                if (view instanceof PDFPageView) {
                    PDFPageView pageView = (PDFPageView) view;
                    pageView.setNewCore(core);
                }
            }
        }
        for (WeakReference<View> reference : recycledViews) {
            View view = reference.get();
            if (view instanceof PDFPageView) {
                PDFPageView pageView = (PDFPageView) view;
                pageView.setNewCore(core);
            }
        }
        // A clear cancels any running draw task before wiping the page, so an old render cannot
        // land after the fresh one starts.
        if (needClear) {
            for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
                if (entity.getKey().visible) {
                    View view = entity.getValue();
                    if (view instanceof PageView) {
                        PageView pageView = (PageView) view;
                        if (pageView.drawTask != null) {
                            pageView.drawTask.cancel();
                            pageView.drawTask = null;
                        }
                        pageView.clearPage();
                        pageView.render(true, true);
                    }
                }
            }
        }
    }

    /**
     * The position is in page units; for example, 3.4 means 40% into page 3. Jumps of more than
     * one page go through goToPage. A nearby position with a fraction sets offsetY from the page
     * window instead, which gives smooth dragging of the handle.
     */
    public final void scrollToPosition(final float position) {
        if (adapter == null) {
            return;
        }
        // Cleared so the layouts triggered here do not write the position back to the handle that
        // produced it.
        autoUpdateScroll = false;
        int newPos = (int) Math.floor(position);
        final int currentPos = currentPage;
        if (newPos > currentPos + 1 || newPos < currentPos - 1) {
            if (newPos >= 0 && newPos < adapter.getCount()) {
                goToPage(newPos, false);
            } else if (newPos == adapter.getCount() && currentPage != --newPos) {
                goToPage(newPos, false);
            }
        } else {
            float offset = position - newPos;
            if (offset == 0) {
                // A whole-number position jumps to that page, and the end of the bar clamps to the
                // last page.
                if (newPos == adapter.getCount()) {
                    newPos--;
                }
                goToPage(newPos, false);
            } else {
                // Without a laid-out view there is no page window to measure, so it falls back to
                // a jump.
                View view = findPageView(newPos, false);
                if (view != null) {
                    PageOffset pageOffset = getPageWindow(newPos);
                    offsetY = (int) (pageOffset.height * (pageOffset.offset - offset));
                    requestLayout();
                } else {
                    goToPage(newPos, false);
                }
            }
        }
    }

    /**
     * 计算页面居中偏移
     *
     * @param myView 页面
     */
    public final void computeCenterOffset(View myView) {
        new Point(Math.max((getWidth() - myView.getMeasuredWidth()) / 2, 0), Math.max((getHeight() - myView.getMeasuredHeight()) / 2, 0));
    }

    /**
     * 获取页面居中偏移
     *
     * @param myView 视图
     * @return Point 视图的偏移量
     */
    public final Point getViewCenter(View myView) {
        // Top-left corner that centres the view; it is negative when the view is larger than this
        // one. Example: in a 1000 px wide view, a 1500 px wide page gives x = -250.
        return new Point((getWidth() - myView.getMeasuredWidth()) / 2, (getHeight() - myView.getMeasuredHeight()) / 2);
    }

    /**
     * Multiplies scale by the detector factor and clamps it to [1, 10]. It then uses the ratio
     * actually applied, so offsets stay right at the limits: at scale 9 with factor 1.5, the scale
     * is capped at 10 and the ratio is 10/9.
     */
    @Override
    public final boolean onScale(@NonNull ScaleDetector detector) {
        if (scaleBlocked) {
            scaling = false;
            return false;
        }

        scaling = true;
        float old = scale;
        scale = scale * detector.getScaleFactor();
        scale = Math.max(1f, Math.min(scale, 10f));
        float scaleFactor = scale / old;
        View pageView = findPageView(currentPage, false);
        if (pageView != null) {
            int blockOffsetX = (int) detector.focusX - (pageView.getLeft() + offsetX);
            int blockOffsetY = (int) detector.focusY - (pageView.getTop() + offsetY);
            offsetX = (int) (blockOffsetX - blockOffsetX * scaleFactor + offsetX);
            offsetY = (int) (blockOffsetY - blockOffsetY * scaleFactor + offsetY);

            // Moving the focus between steps pans the content; the first step only records the
            // focus, because the fields start at -1.
            if (lastFocusX >= 0) {
                offsetX = (int) (detector.focusX - lastFocusX + offsetX);
            }
            if (lastFocusY >= 0) {
                offsetY = (int) (detector.focusY - lastFocusY + offsetY);
            }

            lastFocusX = detector.focusX;
            lastFocusY = detector.focusY;
            requestLayout();
        }
        return true;
    }

    /**
     * Drops any pending pan so the pinch starts from the laid-out position, and resets the focus
     * tracking and the block flag.
     */
    @Override
    public void onScaleBegin(@NonNull ScaleDetector detector) {
        scaling = true;
        scaleBlocked = false;
        offsetX = offsetY = 0;
        lastFocusX = lastFocusY = -1;
        if (zoomChangeListener != null) {
            zoomChangeListener.onZoomBegin();
        }
    }

    /**
     * When the pinch ends, the visible pages are re-rendered and the listener gets the end and the
     * final scale.
     */
    @Override
    public void onScaleEnd(@NonNull ScaleDetector detector) {
        scaling = false;
        postPageRefresh();
        if (zoomChangeListener != null) {
            zoomChangeListener.onZoomEnd();
            zoomChangeListener.onZoomChanged(scale);
        }
    }

    /**
     * 添加SignatureImageViewGroup视图到ReadView中
     *
     * @param signView 签名
     */
    public final void addSignView(final SignatureImageViewGroup signView, int position) {
        // The first signature on a page creates its list. Otherwise the view is removed and
        // appended again, so it appears once and at the end.
        if (childSignViews.get(position) == null) {
            List<View> signViews = new ArrayList<>();
            signViews.add(signView);
            childSignViews.put(position, signViews);
        } else {
            childSignViews.get(position).remove(signView);
            childSignViews.get(position).add(signView);
        }
        // Obtains the page view, creating it if needed; adapter views must be PageView for the
        // signContainer to exist.
        PageView pageView = (PageView) obtainPageView(position);
        pageView.signContainer.addView(signView);
    }

    /**
     * Evicts every page not flagged visible during the current layout: it is removed from layout
     * without requesting a new one, cached weakly while fewer than 100 entries exist, and dropped
     * from the map.
     */
    public final void recycleViews() {
        int beforeSize = pageViews.size();
        for (Iterator<Map.Entry<PageKey, View>> iterator = pageViews.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<PageKey, View> entity = iterator.next();
            if (!entity.getKey().visible) {
                View view = entity.getValue();
                //回收视图
                removeViewInLayout(view);
                if (recycledViews.size() < 100) {
                    recycledViews.add(new WeakReference<>(view));
                }
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // map is being walked.
                iterator.remove();
            }
        }
        int afterSize = pageViews.size();
        if (beforeSize != afterSize) {
            Log.e("readerView", "cacheViewInLayout before " + beforeSize + " after " + afterSize + " cache size " + recycledViews.size() + " total " + (recycledViews.size() + afterSize));
        }
    }

    /**
     * Decides whether the pending pan hands the anchor to a neighbour page. It moves at most one
     * page per call and notifies listeners of the new page.
     */
    public final void updateCurrentPage(View myView) {
        computeCenterOffset(myView);
        // Negative offsetY means the content moves up, so the next page is the candidate. It takes
        // over once the test against the next page's top from getPageTop holds.
        if (offsetY < 0) {
            if (currentPage + 1 < adapter.getCount()) {
                float offsetPageTop = getPageTop(currentPage + 1);
                if (myView.getBottom() - offsetY <= offsetPageTop) {
                    post(new DispatchRunnable(8, this, myView, false));
                    layoutHandler.postLayout();
                    currentPage++;
                    notifyPageChanged(currentPage);
                }
            }
        } else {
            // Positive offsetY means the content moves down; the previous page takes over once the
            // current page's shifted top reaches the current page's own top offset.
            if (currentPage > 0) {
                float offsetPageTop = getPageTop(currentPage);
                if (myView.getTop() + offsetY >= offsetPageTop) {
                    post(new DispatchRunnable(8, this, myView, false));
                    layoutHandler.postLayout();
                    currentPage--;
                    notifyPageChanged(currentPage);
                }
            }
        }
    }

    public void onScrollFinished() {

    }

    /**
     * 最后一页底部在视图内时，调整垂直偏移
     */
    public final void adjustLastPageOffset() {
        // When the last page is laid out with its bottom above the view's bottom, sets offsetY to
        // pull that bottom down to the view's edge. A document that fits in the view is left as it
        // is.
        if (isContentShorterThanView()) {
            return;
        }
        View lastPageView = findPageView(adapter.getCount() - 1, false);
        if (lastPageView != null && lastPageView.getBottom() < getHeight()) {
            offsetY = getHeight() - lastPageView.getBottom();
            // Without a computed totalHeight, the content height is estimated as page count times
            // the last page's height plus the gaps.
            long contentHeight = totalHeight > 0 ? totalHeight : (long) adapter.getCount() * lastPageView.getMeasuredHeight() + (long) pageSpacing * (adapter.getCount() - 1);
            // Skips the extra shift when the height would not fit in an int. For example, 10
            // pages, contentHeight 10900, view 1000 and currentPage 9 give average 990 and pageOffset 495.
            if (contentHeight < Integer.MAX_VALUE) {
                int offset = (int) (contentHeight - getHeight());
                float average = (float) offset / adapter.getCount();
                int pageOffset = (int) ((adapter.getCount() - 1 - currentPage) * average + average / 2);
                offsetY += pageOffset;
            }
        }
    }

    /**
     * 视图页面总数
     *
     * @return 视图页面总数
     */
    public int getPageCount() {
        // Without an adapter there are no pages.
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Hook for subclasses; the base view reports no hand touch at either end.
     */
    public boolean getIsTouchEndHand() {
        return false;
    }

    public boolean getIsTouchStartHand() {
        return false;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Subclasses can return true to make onScroll ignore drags.
     */
    public boolean isDragLocked() {
        return false;
    }

    public int getDisplayedViewIndex() {
        return currentPage;
    }

    public void setDisplayedViewIndex(int pageNumber) {
        goToPage(pageNumber, true);
    }

    public HashMap<Integer, List<View>> getChildSignViews() {
        return childSignViews;
    }

    public View getDisplayedView() {
        return findPageView(currentPage, false);
    }

    public View getFocusView() {
        return findPageView(currentPage, false);
    }

    /**
     * While set, postPageRefresh does nothing and renderPages starts no background or posted
     * renders.
     */
    public void setSkipLoad(boolean skipLoad) {
        this.skipLoad = skipLoad;
    }

    public boolean skipLoad;

    /**
     * Runs on each onLayout that has a non-zero size. The order matters: switch the anchor page
     * for the pending pan, clear the visible flags, place the anchor page, stack the following
     * pages, apply the last-page shift, stack the earlier pages, then evict the pages left
     * unflagged. Focus and refresh requests are handled after that.
     */
    public final void layoutPages(boolean first) {
        try {
            if (!isInEditMode()) {
                View view = findPageView(currentPage, false);
                // The anchor switches only when there is a pending pan; a document that fits the
                // view always stays on the default page.
                if (view != null && (offsetX != 0 || offsetY != 0)) {
                    if (isContentShorterThanView()) {
                        currentPage = DEFAULT_PAGE_INDEX;
                    } else {
                        updateCurrentPage(view);
                    }
                }
                // Every page starts unflagged; only pages obtained below are kept by recycleViews
                // at the end.
                for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
                    entity.getKey().visible = false;
                }
                // No existing view means there is no old position to continue from, so the page is
                // placed from the origin.
                boolean findError = findPageView(currentPage, true) == null;
                View itemView = obtainPageView(currentPage);
                computeCenterOffset(itemView);
                int origX;
                int origY;
                // Starting from the origin, with a jump or a fresh view, lets computeBounds centre
                // or clamp the page. A fitting document is forced onto the default page.
                if (findError || pendingLayout) {
                    origX = origY = 0;
                    pendingLayout = false;
                    postPageRefresh();
                    if (isContentShorterThanView()) {
                        if (currentPage != DEFAULT_PAGE_INDEX) {
                            currentPage = DEFAULT_PAGE_INDEX;
                            itemView = obtainPageView(DEFAULT_PAGE_INDEX);
                        }
                    }
                } else {
                    if (itemView.getLeft() != 0 || itemView.getTop() != 0) {
                        origX = itemView.getLeft() + offsetX;
                        origY = itemView.getTop() + offsetY;
                    } else {
                        origX = offsetX;
                        origY = offsetY;
                    }
                }

                // The pending pan has been folded into the origin, so the offsets are cleared;
                // adjustLastPageOffset may then write a fresh offsetY.
                offsetY = 0;
                offsetX = 0;

                // Clamps the anchor page so it centres horizontally when narrower than the view
                // and leaves no gap before the first page or after the last page.
                Rect bounds = computeBounds(itemView, origX, origY, origX + itemView.getMeasuredWidth(), origY + itemView.getMeasuredHeight());
                itemView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
                Point newCenter = getViewCenter(itemView);
                new Point(Math.max((getWidth() - itemView.getMeasuredWidth()) / 2, pageMargin), Math.max((getHeight() - itemView.getMeasuredHeight()) / 2, pageMargin));

                // 新的位置与居中位置的偏差
                int deltaCenterY = bounds.left - newCenter.x;

                // deltaCenterY is the anchor page's horizontal distance from its centred position,
                // and neighbours get the same shift so the column pans as one. lastBottom is where
                // the next page starts, one spacing below the anchor.
                int lastBottom = bounds.bottom + pageSpacing;

                List<View> siblings = getNextViews();

                for (View sibling : siblings) {
                    if (sibling == null) {
                        continue;
                    }
                    Point point = getViewCenter(sibling);
                    final int leftTemp = point.x + deltaCenterY;
                    sibling.layout(leftTemp, lastBottom, leftTemp + sibling.getMeasuredWidth(), lastBottom + sibling.getMeasuredHeight());
                    lastBottom += sibling.getMeasuredHeight() + pageSpacing;
                }

                // May set offsetY when the last page is above the bottom edge.
                adjustLastPageOffset();

                // The last-page shift is applied to the anchor and the following pages here;
                // earlier pages are placed afterwards from the shifted bounds.top, so they follow
                // as well.
                if (offsetX != 0 || offsetY != 0) {
                    bounds.left = bounds.left + offsetX;
                    bounds.right = bounds.right + offsetX;
                    bounds.top = bounds.top + offsetY;
                    bounds.bottom = bounds.bottom + offsetY;
                    itemView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
                    for (View sibling : siblings) {
                        int top = sibling.getTop() + offsetY;
                        int bottom = sibling.getBottom() + offsetY;
                        int left = sibling.getLeft() + offsetX;
                        int right = sibling.getRight() + offsetX;
                        sibling.layout(left, top, right, bottom);
                    }
                    offsetX = 0;
                    offsetY = 0;
                }

                // marginTop is the distance above bounds.top where the next earlier page ends.
                // Example: bounds.top 100, spacing 10 and a page 800 px tall give top -710 and
                // bottom 90, and marginTop becomes 820.
                int marginTop = pageSpacing;
                List<View> upperViews = getPreviousViews();
                for (View upper : upperViews) {
                    if (upper == null) {
                        continue;
                    }
                    Point point = getViewCenter(upper);
                    int top = bounds.top - upper.getMeasuredHeight() - marginTop;
                    int left = point.x + deltaCenterY;
                    int bottom = bounds.top - marginTop;
                    int right = point.x + upper.getMeasuredWidth() + deltaCenterY;
                    upper.layout(left, top, right, bottom);
                    marginTop += upper.getMeasuredHeight() + pageSpacing;
                }

                // Eviction runs only after every needed page has been obtained and flagged.
                recycleViews();

                if (scrollHandle != null) {
                    int pageCount = adapter.getCount();
                    if (autoUpdateScroll) {
                        if (pageCount > 0) {
                            // The bar position is the current page index plus its page-window
                            // offset, divided by the page count.
                            float leftSpace = currentPage + getPageWindow(currentPage).offset;

                            scrollHandle.setScroll(leftSpace / pageCount);
                        }
                    }
                }

                if (first) {
                    if (orientationChanged) {
                        orientationChanged = false;
                    }
                }

                invalidate();
            }
        } catch (OutOfMemoryError e) {
            //catch out of memory error here, inform the user
            if (!outOfMemoryShown) {
                // The flag keeps repeated failed layouts from stacking dialogs until the user
                // dismisses the one shown.
                outOfMemoryShown = true;
                AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("Out of memory during layout");
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ReaderView.this.outOfMemoryShown = false;
                    }
                });
                dialog.show();
            }
        }

        // Outside the try block, so pages are still re-rendered after an out-of-memory error.
        if (needsRefresh) {
            needsRefresh = false;
            for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
                if (entity.getKey().visible) {
                    View view = entity.getValue();
                    if (view instanceof PDFPageView) {
                        PDFPageView pageView = (PDFPageView) view;
                        if (pageView.zoom > 1 || pageView.highQuality) {
                            pageView.render(true, false);
                        }
                        pageView.refreshView();
                    }
                }
            }
        }

        // When the scaled rectangle fits the view height, it is moved horizontally only if it
        // overflows a side and vertically only far enough to bring the overflowing edge in. A
        // taller rectangle has its top aligned with the view's top.
        if (pendingFocus) {
            if (!focusRect.isEmpty()) {
                pendingFocus = false;
                float chosenTop = 0;

                View displayedView = getDisplayedView();
                View focusView = findPageView(focusPage, false);
                if (displayedView != null && focusView != null) {
                    PDFPageView focusPageView = (PDFPageView) focusView;
                    float scale = focusPageView.getEditorScale();
                    int viewHeight = getHeight();
                    int visibleHeight = Math.max(viewHeight, 0);
                    float heightScaled = focusRect.height() * scale;
                    // 判断要聚焦的对象高度是否小于视图高度
                    if (heightScaled < visibleHeight) {
                        // Example: page top 200, scale 2, rectangle bottom 500 and view height
                        // 1000 give 1200 > 1000, so offsetY = 1000 - 1000 - 200 = -200, which puts
                        // the rectangle's bottom exactly at the view's bottom.
                        if (focusView.getLeft() + scale * focusRect.right > getWidth()) { // 向左移动
                            offsetX = (int) (getWidth() - scale * focusRect.centerX() - focusView.getLeft() - (getWidth() / 2f));
                        } else if (focusView.getLeft() + scale * focusRect.left < 0) { // 向右移动
                            offsetX = (int) (getWidth() / 2f + (-scale * focusRect.left - focusView.getLeft()));
                        }

                        if (focusView.getTop() + scale * focusRect.bottom > visibleHeight) {
                            offsetY = (int) (visibleHeight - scale * focusRect.bottom - focusView.getTop() - chosenTop);
                        } else if (focusView.getTop() + scale * focusRect.top < 0) {
                            offsetY = (int) (-scale * focusRect.top - focusView.getTop() + chosenTop);
                        }
                    } else {
                        offsetY = -(int) (focusView.getTop() + scale * focusRect.top);
                    }

                    if (offsetX == 0 && offsetY == 0) {
                        focusPageView.refreshView();
                    } else {
                        needsRefresh = true;
                        // pendingFocus is already false, so this nested layout applies the offsets
                        // without entering the focus branch again; needsRefresh re-renders the
                        // pages there.
                        layoutPages(true);
                    }
                    focusPageView.refreshView();
                }
            }
        }
    }

    /**
     * 中断已有滚动动画
     */
    public final void stopScroller() {
        // Stops a running fling or scroll where it is; the offsets it already applied stay.
        if (scroller != null && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    /** The view of the page at index, or null when it is not laid out. */
    public View getChildView(int index) {
        return findPageView(index, false);
    }

    /**
     * Returns the first view registered for the position, or null. With markVisible true, it also
     * flags that page as used by the current layout so recycleViews keeps it.
     */
    public final View findPageView(int position, boolean markVisible) {
        for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
            if (entity.getKey().position == position) {
                if (markVisible) {
                    entity.getKey().visible = true;
                }
                return entity.getValue();
            }
        }
        return null;
    }

    /**
     * Reuses the page's current view if there is one; otherwise it asks the adapter, passing a
     * cached view to reuse.
     */
    public final View obtainPageView(int i) {
        View oldView = findPageView(i, true);
        if (oldView == null) {
            View cacheView = getCacheView();
            View resultView = adapter.getView(i, cacheView, ReaderView.this);

            LayoutParams layoutParams = resultView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // Added at index 0 without requesting another layout, since this runs inside
            // layoutPages; the page is registered as visible straight away.
            addViewInLayout(resultView, 0, layoutParams, true);
            PageKey pageKey = new PageKey();
            pageKey.position = i;
            pageKey.visible = true;
            pageViews.put(pageKey, resultView);

            // Measured at the current scale before it is returned, because layoutPages uses the
            // measured size right away.
            applyScale(resultView);

            onPageCreated(resultView);
            onPageScaled(resultView, scale);
            if (resultView instanceof PageView) {
                PageView pageView = (PageView) resultView;
                pageView.setOnPageOperateListener(pageOperateListener);
            }
            return resultView;
        }
        return oldView;
    }

    /**
     * Uses the computed top when one exists for the index; otherwise it uses an even step, for
     * example page 5 × 200 = 1000.
     */
    public final float getPageTop(int i) {
        if (!pageTopOffsets.isEmpty() && i < pageTopOffsets.size()) {
            return pageTopOffsets.get(i);
        }
        return i * averagePageHeight;
    }

    /**
     * Returns fling limits rather than bounds: left and right are the smallest and largest x
     * translation, and top and bottom the same for y. Example: a page from -100 to 1200 in a 1000
     * px view gives the x range [-200, 100].
     */
    public final Rect getPageRect(View view) {
        if (view.getLeft() == 0 && view.getTop() == 0 && view.getTop() == 0 && view.getBottom() == 0) {
            return new Rect(0, 0, 0, 0);
        }
        int left = view.getLeft() + offsetX;
        int top = view.getTop() + offsetY;
        int right = view.getLeft() + view.getMeasuredWidth() + offsetX;
        int bottom = view.getTop() + view.getMeasuredHeight() + offsetY;
        // A page narrower than the view divided by scale is widened around its centre to the view
        // width times scale before the limits are taken.
        if ((right - left) / scale < getWidth()) {
            float center = (left + right) / 2;
            left = (int) (center - (getWidth() / 2) * scale);
            right = (int) ((getWidth() / 2) * scale + center);
        }
        if ((bottom - top) / scale < getHeight()) {
            float center = (top + bottom) / 2;
            top = (int) (center - (getHeight() / 2) * scale);
            bottom = (int) ((getHeight() / 2) * scale + center);
        }
        int maxX = getWidth() - right;
        int minX = -left;
        int maxY = getHeight() - bottom;
        int minY = -top;
        // When the range inverts, meaning the page fits with room to spare, both ends collapse to
        // the midpoint so a fling cannot move it.
        if (maxX > minX) {
            maxX = (maxX + minX) / 2;
            minX = maxX;
        }
        if (maxY > minY) {
            maxY = (maxY + minY) / 2;
            minY = maxY;
        }
        return new Rect(maxX, maxY, minX, minY);

    }

    /**
     * Horizontally, a page wider than the view is clamped so no gap shows at either edge, and a
     * narrower page is centred. The vertical rules below apply only on the first and last page.
     */
    public final Rect computeBounds(View view, int left, int top, int right, int bottom) {
        if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
            return new Rect(0, 0, 0, 0);
        }

        if (view.getMeasuredWidth() > getWidth()) {
            if (left > 0) {
                right -= left;
                left = 0;
            }
            if (right < getWidth()) {
                left += getWidth() - right;
                right = getWidth();
            }
        } else {
            int center = (getWidth() - view.getMeasuredWidth()) / 2;
            if (left != center) {
                right += (center - left);
                left = center;
            }
        }

        // On the first page, a document shorter than the view is centred vertically as a block.
        // Example: view 1000, totalHeight 400 and scale 1 give top 300. Otherwise no gap is
        // allowed above the page.
        if (currentPage == 0 && totalHeight > 0 && totalHeight * scale < getHeight()) {
            top = (int) ((getHeight() - (totalHeight * scale)) / 2);
            bottom = top + view.getMeasuredHeight();
        } else if (currentPage == 0) {
            if (top > 0) {
                bottom -= top;
                top = 0;
            }
        }

        // On the last page, a short document gets the matching centred bottom; otherwise no gap is
        // allowed below the page.
        if (currentPage == adapter.getCount() - 1 && totalHeight > 0 && totalHeight * scale < getHeight()) {
            bottom = (int) ((getHeight() + totalHeight * scale) / 2);
            top = bottom - view.getMeasuredHeight();
        } else if (currentPage == adapter.getCount() - 1) {
            int height = getHeight();
            if (bottom < height) {
                top += height - bottom;
                bottom = height;
            }
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * 获取页面在窗口中距离顶部的偏移
     *
     * @param i 页码
     * @return PageOffset
     */
    public final PageOffset getPageWindow(int i) {
        View v = findPageView(i, false);
        if (v != null) {
            float top = getPageTop(i);
            // bottom is the page's measured height minus the stretch from its top to the next
            // page's top (or to the view height for the last page); a pageSpacing is added to both
            // values for every page except the first.
            float bottom = v.getMeasuredHeight() - ((i + 1 < adapter.getCount() ? getPageTop(i + 1) : getHeight()) - top);
            float offset = top - v.getTop();
            if (i != 0) {
                offset = offset + pageSpacing;
            }
            if (i != 0) {
                bottom += pageSpacing;
            }
            return new PageOffset(offset, bottom);
        } else {
            // A page without a view reports offset 0 and 1 for the second value.
            return new PageOffset(0, 1);
        }
    }

    /**
     * Reacts only when the orientation really changes: it refits to width and makes the next
     * layout start the page from the origin.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;

            fitToWidth();

            pendingLayout = true;
            orientationChanged = true;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener so a detached view no longer holds it.
        pageOperateListener = null;
    }

    /**
     * Cycles the zoom 1 → 2 → 3 → 1 from whichever band the scale is in; for example, 2.5 animates
     * to 3.0 over 350 ms while decelerating.
     */
    @Override
    public boolean onDoubleTap(final MotionEvent event) {
        float desired;
        float zoom = scale;

        if (zoom >= 1.0f && zoom < 2.0f) {
            desired = 2.0f;
        } else if (zoom >= 2.0f && zoom < 3.0f) {
            desired = 3.0f;
        } else {
            desired = 1.0f;
        }

        ValueAnimator anim = ValueAnimator.ofFloat(zoom, desired);
        anim.setInterpolator(new DecelerateInterpolator());

        float x = event.getX();
        float y = event.getY();
        View current = findPageView(currentPage, false);
        if (current != null) {
            // A tap outside the current page anchors the zoom at the page centre along that axis.
            if (x < current.getLeft() || x > current.getRight()) {
                x = current.getLeft() + current.getMeasuredWidth() / 2f;
            }
            if (y < current.getTop() || y > current.getBottom()) {
                y = current.getTop() + current.getMeasuredHeight() / 2f;
            }
            // A scale below 1 can only come from setScale; it always anchors at the page centre.
            if (scale < 1 && getWidth() > 0 && getHeight() > 0) {
                x = current.getLeft() + current.getMeasuredWidth() / 2f;
                y = current.getTop() + current.getMeasuredHeight() / 2f;
            }
        }

        // The same object listens to both frame updates and the animation end.
        ZoomListener zoomListener = new ZoomListener(x, y);
        anim.addUpdateListener(zoomListener);
        anim.addListener(zoomListener);
        anim.setDuration(350);
        anim.start();
        if (zoomChangeListener != null) {
            zoomChangeListener.onZoomBegin();
        }
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touching down stops a running fling, so the finger catches the content.
        scroller.forceFinished(true);
        downTouched = true;
        return true;
    }

    /**
     * Ignored during a pinch. A fling starts at (0,0) with x limits from getPageRect and y limits
     * of ±5000; run() turns each step into offset deltas.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!scaling) {
            View current = findPageView(currentPage, false);
            if (current != null) {
                Rect bounds = getPageRect(current);
                // Reset because the fling starts at the origin; run() subtracts these values from
                // each new position.
                lastFlingX = lastFlingY = 0;
                new Rect(bounds).inset(-100, -100);
                final View locked = getDisplayedView();
                if (adapter.getCount() <= 1) {
                    scroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, -5000, 5000);
                } else if (getDisplayedViewIndex() == -1 && locked.getBottom() < getMeasuredHeight()) {
                    Rect lockedBounds = getPageRect(locked);
                    Point bound = new Point(Math.min(Math.max(0, lockedBounds.left), lockedBounds.right), Math.min(Math.max(0, lockedBounds.top), lockedBounds.bottom));
                    lastFlingX = lastFlingY = 0;
                    if (adapter.getCount() > 2) {
                        if (bound.x != 0 || bound.y != 0) {
                            scroller.startScroll(0, 0, bound.x, bound.y, 400);
                        }
                    } else {
                        if (bound.x != 0 || bound.y != 0) {
                            scroller.startScroll(0, 0, bound.x, bound.y, 400);
                        }
                    }
                    layoutHandler.postLayout();
                } else {
                    scroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, -5000, 5000);
                }
                layoutHandler.postLayout();
            }
        }
        return true;
    }

    /**
     * Pages are laid out only once the view has a size, since the bounds and offsets divide and
     * centre by it.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0) {
            layoutPages(changed);
        }
    }


    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * After the base measure, every child is measured again at the current scale.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0, len = getChildCount(); i < len; i++) {
            View view = getChildAt(i);
            applyScale(view);
        }
    }

    /**
     * Drag distance is old position minus new, so it is subtracted: distanceY 30 moves offsetY by
     * -30 and the content up.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (scaling || isDragLocked()) {
            return true;
        }

        View current = findPageView(currentPage, false);
        if (current == null) {
            return true;
        }

        int newOffsetX = (int) (offsetX - distanceX);
        int newOffsetY = (int) (offsetY - distanceY);

        // An axis whose whole content fits the view is locked, so the pages cannot be dragged off
        // centre.
        if (totalWidth > 0 && totalWidth * scale < getWidth()) {
            newOffsetX = 0;
        }
        if (totalHeight > 0 && totalHeight * scale < getHeight()) {
            newOffsetY = 0;
        }

        offsetX = newOffsetX;
        offsetY = newOffsetY;
        downTouched = false;

        if (pageScrollListener != null) {
            pageScrollListener.onScrolled();
        }

        requestLayout();

        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Shares the new size statically with PageView and updates the repository's view size. It
     * resizes every page size under the same lock as fitToWidth, then rebuilds the offsets and
     * re-renders the pages if the size really changed.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        PageView.parentSize = new Point(w, h);

        if (adapter instanceof PDFPageAdapter) {
            DocumentRepository manager = ((PDFPageAdapter) adapter).repository();
            synchronized (manager) {
                manager.viewWidth = w;
                manager.viewHeight = h;
                SparseArray<PageSize> pageSizes = manager.pageSizes;
                for (int i = 0, size = pageSizes.size(); i < size; i++) {
                    PageSize pageSize = pageSizes.valueAt(i);
                    if (pageSize != null) {
                        manager.resizePage(pageSize);
                    }
                }
            }
        }

        // Above 20 pages, per-page offsets are dropped and the tops use the even split of the new
        // height.
        if (adapter != null && adapter.getCount() > 20) {
            if (w != oldw) {
                adapter.getCount();
                pageLeftOffsets.clear();
            }
            if (h != oldh) {
                int pageCount = adapter.getCount();
                averagePageHeight = (float) h / pageCount;
                pageTopOffsets.clear();
            }
        } else {
            updateHorizontalOffsets();
            updateVerticalOffsets();
        }

        if (w != oldw || h != oldh) {
            renderPages();
        }

    }

    /**
     * The scale detector sees every event first. While a pinch is active, the gesture detector is
     * not fed, so a pinch is never also handled as a scroll or fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        autoUpdateScroll = true;
        scaleDetector.onTouchEvent(event);
        if (scaling) {
            return true;
        }
        gestureDetector.onTouchEvent(event);

        // Marks touch start so run() holds back the finished-scroll work until the finger lifts.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            touching = true;
        }
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            View current = findPageView(currentPage, false);
            if (current != null) {
                if (scroller.isFinished()) {
                    if (getDisplayedViewIndex() == 0) {
                        float offset = -(current.getTop() + offsetY);
                    }
                    if (!downTouched) {
                        postPageRefresh();
                    }
                }

                if (getDisplayedViewIndex() == adapter.getCount() - 1) {
                    float offset = (current.getBottom() + offsetY) - getMeasuredHeight();

                }
            }
            touching = false;
        }

        // Reports the end of scrolling right away only if no fling is running; otherwise run()
        // reports it when the scroller finishes.
        if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            onScrollFinished();
        }
        // Every event requests a layout and is consumed.
        requestLayout();
        return true;
    }

    public void setOnPageOrientationChangeListener(PageOrientationListener pageOrientationChangeListener) {
        // not used
    }

    /**
     * 设置当前缩放比例
     */
    public void setScale(float scale) {
        // Sets the factor only; children are re-measured at the next onMeasure or applyScale.
        this.scale = scale;
    }


    /**
     * Stores the adapter, applies width fitting (skipped if WIDTH is already set) and, for
     * documents of at most 20 pages, starts a background task on the shared page executor.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;

        fitToWidth();
        if (this.adapter instanceof PDFPageAdapter) {
            PDFPageAdapter manager = (PDFPageAdapter) this.adapter;
            Object sizeCallback = new Object() {
            };
            if (manager.core.countPages() <= 20) {
                PageExecutors.executor.execute(new BackgroundRunnable(8, manager, sizeCallback, false));
            }
        }
    }

    public void setOnPageScrollListener(PageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    @Override
    public void setSelection(int itemViewIndex) {
        // Selection is not supported; any call throws.
        throw new UnsupportedOperationException(getContext().getString(R.string.not_implemented));
    }

    public void setOnPageOperateListener(PageActionListener pageOperateListener) {
        this.pageOperateListener = pageOperateListener;
    }

    public void setZoomChangeListener(ZoomChangeListener zoomChangeListener) {
        this.zoomChangeListener = zoomChangeListener;
    }

    /**
     * Called from the constructors, so the detectors and scroller exist before the first touch.
     */
    public final void init(Context context) {
        gestureDetector = new GestureDetector(this);
        scaleDetector = new ScaleDetector(context, this);
        scroller = new Scroller(context);// 用于滚动缩放页面
        layoutHandler = new BaseAdParser(this, this);// 辅助手势在UI线程更新视图布局
        orientation = context.getResources().getConfiguration().orientation;

        // Gap between pages and the minimum page margin, read from dimension resources as pixels.
        pageSpacing = context.getResources().getDimensionPixelSize(R.dimen.margin);
        pageMargin = context.getResources().getDimensionPixelSize(R.dimen.page_margin);
    }

    /**
     * Returns the first visible page that contains the point strictly inside its edges; otherwise
     * it returns the current page's view, which may be null.
     */
    public final View findViewAt(float x, float y) {
        for (Map.Entry<PageKey, View> entity : pageViews.entrySet()) {
            if (entity.getKey().visible) {
                View itemView = entity.getValue();
                if (itemView == null) {
                    continue;
                }
                if (x > itemView.getLeft() && x < itemView.getRight()) {
                    if (y > itemView.getTop() && y < itemView.getBottom()) {
                        if (itemView instanceof PageView) {
                            PageView pageView = (PageView) itemView;
                            String str = pageView.getPage() + "  " + itemView.getLeft() + "  " + itemView.getTop() + "  " + itemView.getRight() + "  " + itemView.getBottom();
                            Log.d("LanTouchPageView", str);
                        }
                        return itemView;
                    }
                }
            }
        }
        return getDisplayedView();
    }

    /**
     * Example: totalHeight 700 at scale 1.2 is 840, which is less than a 1000 px view, so the
     * result is true. An uncomputed height of -1 always gives false.
     */
    public final boolean isContentShorterThanView() {
        return totalHeight > 0 && totalHeight * scale < getHeight();
    }

    /**
     * Advances a running fling by one step and adds only the movement since the last step to the
     * offsets.
     */
    @Override
    public final void run() {
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            offsetX += x - lastFlingX;
            offsetY += y - lastFlingY;
            lastFlingX = x;
            lastFlingY = y;
            requestLayout();
            layoutHandler.postLayout();
        } else if (!touching) {
            onScrollFinished();
            postPageRefresh();
        }
    }

    /**
     * True if any page has at least one signature; lists emptied by removeSignView count as none.
     */
    public final Boolean hasSignViews() {
        boolean hasView = false;
        for (Map.Entry<Integer, List<View>> entity : childSignViews.entrySet()) {
            List<View> value = entity.getValue();
            if (value != null && !value.isEmpty()) {
                hasView = true;
                break;
            }
        }
        return hasView;
    }

    /**
     * 内容高度超出视图且页数多于一页时才能滚动翻页
     */
    public final boolean canScrollPages() {
        if (isContentShorterThanView()) {
            return false;
        }
        // With no adapter there are no pages to scroll.
        if (adapter == null) {
            return false;
        }
        return adapter.getCount() > 1;
    }

    /**
     * Measures unconstrained to get the natural size, then measures again exactly at natural size
     * times scale. Example: 800×1000 at scale 1.5 becomes 1200×1500.
     */
    public final void applyScale(View view) {
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // OR-ing with EXACTLY builds the measure spec directly, because the pixel size sits in the
        // low bits below the mode bits.
        view.measure((int) (view.getMeasuredWidth() * scale) | MeasureSpec.EXACTLY, MeasureSpec.EXACTLY | (int) (view.getMeasuredHeight() * scale));
        onPageScaled(view, scale);
    }

    /**
     * Keeps the PDF adapter's current page in step with the view before telling the scroll
     * listener.
     */
    public void notifyPageChanged(int page) {
        if (adapter instanceof PDFPageAdapter) {
            ((PDFPageAdapter) adapter).currentPage = page;
        }
        if (pageScrollListener != null) {
            pageScrollListener.onPageChanged(page);
        }
    }
}
