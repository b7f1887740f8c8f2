package lib.zj.pdfeditor;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import doodle.DoodleStyle;
import ink.InkStroke;
import pagemodel.PageKey;
import pdf.textedit.BlockEntity;
import pdf.textedit.PdfTextEditorHelper;
import pdf.textedit.TextEditorCallback;
import readerlistener.OnUnReDoStateListener;

/**
 * The PDF reader: ReaderView's pages (PDFPageView) with the reader's modes. In Viewing the pages
 * scroll and zoom; in Drawing a finger draws ink strokes on the page under it, kept in DrawCache
 * until saved, with undo and redo; in the text modes the pages' editors take the touches.
 */
public class PDFReaderView extends ReaderView {

    /** What touches on the pages do. */
    public enum Mode {
        Viewing, Selecting, Drawing, EditText, EditImage, AddText
    }

    public Mode mode = Mode.Viewing;
    /** The mode used for reading (Viewing) or editing; the same as mode. */
    public Mode viewMode = Mode.Viewing;
    public boolean isEdited;
    public boolean isScrolling;
    public boolean isScaling;
    public boolean editPopupsEnabled = true;
    public boolean showSignAnnotations = true;
    public boolean canSelectDelete = true;
    public boolean smartMode;
    /** The object (signature, text or picture) the user has selected on a page, if any. */
    public Object selectedObject;
    public TextEditorCallback textEditorOperateCallback;

    private int popBottomBoundaryInWindow = -1;
    private OnUnReDoStateListener unReDoStateListener;
    private InkStroke currentStroke;
    private PDFPageView strokePage;

    public PDFReaderView(Context context) {
        super(context);
    }

    public PDFReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isTextEditMode(Mode mode) {
        return mode == Mode.EditText || mode == Mode.EditImage || mode == Mode.AddText;
    }

    public static boolean isReadMode(Mode mode) {
        return mode == Mode.Viewing;
    }

    public Mode getCurrentMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        this.viewMode = mode;
        if (isTextEditMode(mode)) {
            // The pages' editors load their text blocks and images for editing.
            for (View view : pageViews.values()) {
                if (view instanceof PDFPageView) {
                    ((PDFPageView) view).getTextEditor().setPage(((PDFPageView) view).pageNumber);
                }
            }
        }
        if (mode != Mode.Drawing) {
            currentStroke = null;
            strokePage = null;
        }
    }

    public boolean isSelectTextMode() {
        return mode == Mode.Selecting || mode == Mode.Viewing;
    }

    public boolean isSmartMode() {
        return smartMode;
    }

    /** The page's natural size (zoom 1): its page size, else its measured size. */
    public Point computePageSize(PageView page) {
        if (page.pageSize != null) {
            return new Point(page.pageSize);
        }
        return new Point(page.getMeasuredWidth(), page.getMeasuredHeight());
    }

    /** The page's natural size scaled to the reader's width. */
    public Point computeFitSize(PageView page) {
        Point size = computePageSize(page);
        if (size.x <= 0 || getWidth() <= 0) {
            return size;
        }
        return new Point(getWidth(), Math.round((float) size.y * getWidth() / size.x));
    }

    /** In smart mode a page is shown at the reader's own size. */
    public Point computeSmartSize() {
        return new Point(getWidth(), getHeight());
    }

    /**
     * Zooms so that a page of pageSize is shown at fitSize (equal sizes give zoom 1) and lays the
     * pages out again.
     */
    public void applySize(Point pageSize, Point fitSize) {
        if (pageSize.x <= 0 || fitSize.x <= 0) {
            return;
        }
        setScale((float) fitSize.x / pageSize.x);
        requestLayout();
    }

    /** Whether touching a signature or doodle selects it for deleting. */
    public void setCanSelectDelete(boolean canSelectDelete) {
        this.canSelectDelete = canSelectDelete;
    }

    public void setUnReDoStateListener(OnUnReDoStateListener listener) {
        this.unReDoStateListener = listener;
    }

    public TextEditorCallback getTextEditorOperateCallback() {
        return textEditorOperateCallback;
    }

    public int getPopBottomBoundaryInWindow() {
        return popBottomBoundaryInWindow;
    }

    /** The lowest window y that page popups may reach; -1 for the reader's own bottom. */
    public void setPopBottomBoundaryInWindow(int bottom) {
        this.popBottomBoundaryInWindow = bottom;
    }

    /** The text block being edited that the reader is to bring into view; its page is the target. */
    public BlockEntity pendingJump;
    /** Set before a jump to the edited block's own page: the editor stays open through the jump. */
    public boolean keepEditorOnJump;

    /** Top-left (page units) of the first selected character of the page with a text selection, or null. */
    public PointF getSelectRectStartPoint() {
        PDFPageView page = selectingPage();
        return page == null ? null
                : new PointF(page.selectionHandles.start.left, page.selectionHandles.start.top);
    }

    /** Bottom-right (page units) of the last selected character of that page, or null. */
    public PointF getSelectRectEndPoint() {
        PDFPageView page = selectingPage();
        return page == null ? null
                : new PointF(page.selectionHandles.end.right, page.selectionHandles.end.bottom);
    }

    /** Drops the text selection that the select-rect points were read from. */
    public void resetSelectRect() {
        PDFPageView page = selectingPage();
        if (page != null) {
            page.clearTextSelection();
        }
    }

    private PDFPageView selectingPage() {
        for (View view : pageViews.values()) {
            if (view instanceof PDFPageView) {
                PDFPageView.SelectionHandles handles = ((PDFPageView) view).selectionHandles;
                if (handles != null && handles.start != null && handles.end != null) {
                    return (PDFPageView) view;
                }
            }
        }
        return null;
    }

    public HashMap<PageKey, View> getChildViews() {
        return pageViews;
    }

    /** The page view whose edit has the focus, or null when it is not laid out. */
    public View getCurEditPage() {
        return findPageView(focusPage, false);
    }

    /** Whether the reader is in text-editing mode. */
    public boolean isEditTextMode() {
        return isTextEditMode(getCurrentMode());
    }

    /** The text editor of the page being edited, or null when that page is not laid out. */
    public PdfTextEditorHelper getTextEditor() {
        View page = getCurEditPage();
        return page instanceof PDFPageView ? ((PDFPageView) page).getTextEditor() : null;
    }

    public View getPageView(int page) {
        return findPageView(page, false);
    }

    public View getPageView(int page, boolean markVisible) {
        return findPageView(page, markVisible);
    }

    /** Draws every page again, with what was drawn or edited on it. */
    public void refresh() {
        for (View view : pageViews.values()) {
            if (view instanceof PageView) {
                ((PageView) view).refreshView();
                ((PageView) view).refreshOverlay();
            }
        }
    }

    /** Stops the pages' draws that are under way. */
    public void stopRendering() {
        for (View view : pageViews.values()) {
            if (view instanceof PDFPageView) {
                ((PDFPageView) view).cancelRender();
            }
        }
    }

    public void undoDraw() {
        if (DrawCache.undoList.isEmpty()) {
            return;
        }
        InkStroke stroke = DrawCache.undoList.remove(DrawCache.undoList.size() - 1);
        for (List<InkStroke> strokes : DrawCache.HM.values()) {
            strokes.remove(stroke);
        }
        DrawCache.redoList.add(stroke);
        strokeChanged();
    }

    public void redoDraw() {
        if (DrawCache.redoList.isEmpty()) {
            return;
        }
        InkStroke stroke = DrawCache.redoList.remove(DrawCache.redoList.size() - 1);
        Integer page = strokePages.get(stroke);
        if (page != null) {
            pageStrokes(page).add(stroke);
        }
        DrawCache.undoList.add(stroke);
        strokeChanged();
    }

    private final Map<InkStroke, Integer> strokePages = DrawCache.strokePages;

    private List<InkStroke> pageStrokes(int page) {
        List<InkStroke> strokes = DrawCache.HM.get(page);
        if (strokes == null) {
            strokes = new ArrayList<>();
            DrawCache.HM.put(page, strokes);
        }
        return strokes;
    }

    private void strokeChanged() {
        isEdited = true;
        for (View view : pageViews.values()) {
            if (view instanceof PageView) {
                ((PageView) view).refreshOverlay();
            }
        }
        if (unReDoStateListener != null) {
            unReDoStateListener.onUnReDoStateChanged(DrawCache.checkUndo(), DrawCache.checkRedo());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != Mode.Drawing) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                View view = findViewAt(event.getX(), event.getY());
                if (view instanceof PDFPageView) {
                    strokePage = (PDFPageView) view;
                    DoodleStyle pen = DoodleStyle.Holder.INSTANCE.getInstance();
                    currentStroke = new InkStroke(pen.getColor(), pen.getSize(), strokePage.getEditorScale());
                    addPoint(event);
                    pageStrokes(strokePage.pageNumber).add(currentStroke);
                    strokePages.put(currentStroke, strokePage.pageNumber);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    addPoint(event);
                    strokePage.refreshOverlay();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    addPoint(event);
                    DrawCache.undoList.add(currentStroke);
                    DrawCache.reset();
                    currentStroke = null;
                    strokeChanged();
                }
                return true;
            default:
                return true;
        }
    }

    /** Adds the touch point to the stroke in page units. */
    private void addPoint(MotionEvent event) {
        float editorScale = strokePage.getEditorScale();
        currentStroke.points.add(new PointF((event.getX() - strokePage.getLeft()) / editorScale,
                (event.getY() - strokePage.getTop()) / editorScale));
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        isScrolling = true;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onScrollFinished() {
        isScrolling = false;
        super.onScrollFinished();
    }

    @Override
    public void onScaleBegin(@NonNull ScaleDetector detector) {
        isScaling = true;
        super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(@NonNull ScaleDetector detector) {
        isScaling = false;
        super.onScaleEnd(detector);
    }
}
