package lib.zj.pdfeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import pagelistener.PageActionListener;

/**
 * One page of the reader: draws the page's bitmap, rendered by the document core, over the
 * view's whole size, and holds the page's children (signatures being placed, the overlay) and
 * its popups. Its natural size is pageSize; the reader measures it at that size times its zoom.
 */
public class PageView extends ViewGroup {
    /** The reader's size, shared by all pages. */
    public static Point parentSize;

    public final Context context;
    public ZjPDFCore core;
    public int pageNumber;
    /** Size of the page at zoom 1, in pixels, and the pixels per page unit at that size. */
    public Point pageSize;
    public float sourceScale = 1f;
    /** The view's width over its natural width. */
    public float zoom = 1f;
    /** The shown bitmap was drawn larger than the natural size. */
    public boolean highQuality;
    public PageRenderTask drawTask;
    public final FrameLayout signContainer;
    public PageActionListener pageOperateListener;

    public View imagePopupView;
    public PopupWindow imagePopup;
    public EditPopupWindow editPopup;
    public boolean popupHidden;
    public ColorFilter inkColorFilter;

    private Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bitmapBounds = new Rect();

    public PageView(Context context, ZjPDFCore core) {
        super(context);
        this.context = context;
        this.core = core;
        setWillNotDraw(false);
        signContainer = new FrameLayout(context);
        addView(signContainer);
    }

    /** A popup of the page that remembers which kind of popup it shows; -1 none yet. */
    public static class EditPopupWindow extends PopupWindow {
        public int type = -1;

        public EditPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }

    public static View getImagePopupView(PageView view) {
        return view.imagePopupView;
    }

    public static PopupWindow getImagePopup(PageView view) {
        return view.imagePopup;
    }

    public static EditPopupWindow getEditPopup(PageView view) {
        return view.editPopup;
    }

    public static boolean isPopupHidden(PageView view) {
        return view.popupHidden;
    }

    public static ViewParent getReaderView(PageView view) {
        return view.getParent();
    }

    public static ColorFilter getInkColorFilter(PageView view) {
        return view.inkColorFilter;
    }

    public int getPage() {
        return pageNumber;
    }

    /** Whether something on the page is being edited; a plain page edits nothing. */
    /** Puts the page into paint mode with the given tool; a plain page has no modes, an editing page (PDFPageView) takes it as its accept mode. */
    public void setMode_paint(int mode) {
    }

    /** Page units to view pixels. */
    public float getScale() {
        return sourceScale * zoom;
    }

    /** Starts editing the text under the point (x, y) of the reader; a plain page has no text editing, an editing page (PDFPageView) does. */
    public void startTextEditAt(float x, float y) {
    }

    /** The page's text lines, read from the core. */
    public TextChar[][] getText() {
        return core.textLines(pageNumber);
    }

    /** The pictures on the page, read from the core. */
    public Annotation[] getImagesAnotations() {
        return core.getPageImageInfo(pageNumber);
    }

    public boolean isEditing() {
        return false;
    }

    public void setOnPageOperateListener(PageActionListener listener) {
        this.pageOperateListener = listener;
    }

    public void setPageSize(Point size, float scale) {
        this.pageSize = size;
        this.sourceScale = scale;
        requestLayout();
    }

    /** Draws the patch (patchX, patchY, patchWidth, patchHeight) of the page shown at sizeX x sizeY. */
    public PageRenderTask.Job createDrawTask(final Bitmap target, final int sizeX, final int sizeY,
                                             final int patchX, final int patchY, final int patchWidth, final int patchHeight) {
        final ZjPDFCore drawCore = core;
        final int page = pageNumber;
        final ZjPDFCore.Cookie cookie = new ZjPDFCore.Cookie();
        return new PageRenderTask.Job() {
            @Override
            public void draw() {
                drawCore.drawPage(target, page, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight, cookie);
            }

            @Override
            public void abort() {
                cookie.aborted = true;
            }
        };
    }

    /** Stops a running draw and forgets the drawn page. */
    public void clearPage() {
        if (drawTask != null) {
            drawTask.cancel();
            drawTask = null;
        }
        bitmap = null;
        highQuality = false;
        invalidate();
    }

    /**
     * Draws the page again at the size it is shown at: always when force is set, else when entire
     * is set or the shown bitmap is missing or of another size.
     */
    @SuppressWarnings("deprecation")
    public void render(boolean entire, boolean force) {
        if (core == null || pageSize == null) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : pageSize.x;
        int height = getHeight() > 0 ? getHeight() : pageSize.y;
        boolean sameSize = bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height;
        if (!force && !entire && sameSize) {
            return;
        }
        if (drawTask != null) {
            drawTask.cancel();
        }
        Bitmap target = createBitmap(width, height);
        new PageRenderTask(this, createDrawTask(target, width, height, 0, 0, width, height), target).worker.execute();
    }

    /** Redraws the page from the core, e.g. after its content changed. */
    public void refreshView() {
        render(true, true);
    }

    /** Puts an undone doodle stroke back on this page, as the reader's redo does. */
    public void redo(ink.InkStroke stroke) {
        if (!DrawCache.redoList.remove(stroke)) {
            return;
        }
        java.util.List<ink.InkStroke> strokes = DrawCache.HM.get(pageNumber);
        if (strokes == null) {
            strokes = new java.util.ArrayList<>();
            DrawCache.HM.put(pageNumber, strokes);
        }
        strokes.add(stroke);
        DrawCache.undoList.add(stroke);
        refreshOverlay();
    }

    /** Whether the page takes edits; off while the reader's page slider is held. */
    public boolean editEnabled = true;

    /** The page's edit popup, under the name the page slider's handler dismisses it by. */
    public PopupWindow getPopupWindow() {
        return editPopup;
    }

    /** Hides the page's popups while editing is off. */
    public void clearEditState() {
        popupHidden = true;
    }

    /** Lets the page's popups show again and redraws what is drawn over the page. */
    public void refreshEditState() {
        popupHidden = false;
        refreshOverlay();
    }

    /** Lets the page draw again once the page slider let go: when its bitmap is missing or of another size. */
    public void unlock() {
        render(false, false);
    }

    /** Redraws the children drawn over the page. */
    public void refreshOverlay() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    void showBitmap(Bitmap drawn) {
        bitmap = drawn;
        highQuality = pageSize != null && (drawn.getWidth() > pageSize.x || drawn.getHeight() > pageSize.y);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int naturalW = pageSize != null ? pageSize.x : (parentSize != null ? parentSize.x : 0);
        int naturalH = pageSize != null ? pageSize.y : (parentSize != null ? parentSize.y : 0);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? naturalW : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? naturalH : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (pageSize != null && pageSize.x > 0) {
            zoom = width / (float) pageSize.x;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            bitmapBounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, bitmapBounds, bitmapPaint);
        }
    }
}
