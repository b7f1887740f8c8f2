package lib.zj.pdfeditor;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import annotation.StampAnnotation;
import editor.PageActionListener;
import lib.zj.editor.EditorView;
import pdf.textedit.EditMode;
import pdf.textedit.PdfTextEditorHelper;
import pdf.textedit.SelectionCallback;

/**
 * A page of the PDF reader: the rendered page (PageView) with what is drawn over it by its
 * PageOverlay (search hits, links, the marked area, the text selection and its handles, ink and
 * signatures) and the state of the text and picture editor of the page (PdfTextEditorHelper).
 * Rects of the selection, the area and the editor are in page units; getEditorScale turns them
 * into view pixels.
 */
public class PDFPageView extends PageView {

    /** Told by the page's text editor what the user selects, moves and types. */
    public interface Listener {
        void onImageScaled();

        void onImageMoved();

        void onImageRotated();

        void onBlockTapped();

        void onBlockDeselected();

        void onTargetSelected();

        void onBlockSelected(RectF blockRect, int blockAlign);

        void onImageSelected(RectF imageRect);

        void onModeChanged(EditMode mode);

        void onSelectInfo(SelectionCallback callback, ZjPDFCore.SelectInfo info);

        void onFontInfo(SelectionCallback callback, ZjPDFCore.FontInfo info);

        void onShowSelectionMenu(RectF menuRect);

        void onInputStarted(boolean startInput);

        void onInputUpdated();
    }

    /** Receives the text that a text task of the page read. */
    public interface TextEditorCallbackProxy {
        void onTextResult(String text);
    }

    /** A task of the page that asks for the page to be drawn again when it is done. */
    public static class PageCallback {
        public final PDFPageView pageView;

        public PageCallback(PDFPageView pageView) {
            this.pageView = pageView;
        }
    }

    /** The start and end handles of a text selection, in page units. */
    public static class SelectionHandles {
        public RectF start;
        public RectF end;
    }

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final PageOverlay overlay;
    public PdfTextEditorHelper editorHelper;
    public PageActionListener actionListener;
    public TextEditorCallbackProxy textCallback;

    /** Page units to pixels at the page's natural size, as PageView's sourceScale. */
    public float scale = 1f;
    public boolean overlayHidden;
    public boolean popupsEnabled = true;

    public RectF[] searchBoxes;
    public int searchIndex = -1;
    public LinkInfo[] links;
    public boolean highlightLinks;
    public List<StampAnnotation> signAnnotations = new ArrayList<>();
    private final List<StampAnnotation> deletedSignAnnotations = new ArrayList<>();

    /** The marked area (page units), its outline with the corner gaps, and its delete popup. */
    public RectF areaRect;
    public final float[] areaLines = new float[16];
    public PopupWindow areaPopup;
    public View areaPopupView;

    /** The selected text lines, the union of them, the handles and the copy popup. */
    public final LinkedHashMap<TextLine, Boolean> selectedLines = new LinkedHashMap<>();
    public RectF selectionBounds;
    public SelectionHandles selectionHandles;
    public final RectF lineRect = new RectF();
    public final Path handlePath = new Path();
    public PopupWindow copyPopup;
    public View copyPopupView;
    public boolean copyPopupPending;

    public View editPopupView;
    public boolean imagePopupPending;
    public boolean textEditPending;
    public boolean contentEditPending;
    public boolean imageEditPending;

    /** The editor's caret. */
    public final RectF cursorRect = new RectF();
    public boolean cursorVisible;
    public boolean cursorBlinking;
    public long cursorResetTime;
    public long cursorTapTime;
    public boolean cursorMenuShowing;
    public boolean cursorMenuRequested;
    public boolean showingEditorPop;
    public boolean selectionStarted;
    public boolean blockAdjustStarted;
    public boolean imageSelected;
    public final RectF editArea = new RectF();
    public int editingPage = -1;
    public int editingBlock = -1;
    public int editingImage = -1;
    public boolean displayMode;
    /** What touches on the page edit (a reader tool); -1 for none. */
    public int acceptMode = -1;

    private EditorView editorView;
    private final int[] location = new int[2];

    public PDFPageView(Context context, ZjPDFCore core, Listener listener) {
        super(context, core);
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(0x552B6BF3);
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(0xFF2B6BF3);
        Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setStrokeJoin(Paint.Join.ROUND);
        float density = context.getResources().getDisplayMetrics().density;
        overlay = new PageOverlay(this, context, overlayPaint, Math.round(2 * density), Math.round(density),
                circlePaint, Math.round(6 * density), Math.round(8 * density), new PointF(), new RectF(),
                new PointF(), new RectF(), Math.round(16 * density), inkPaint, Math.round(4 * density));
        addView(overlay);
        editorHelper = new PdfTextEditorHelper(this, listener);
        editorHelper.core = core;
    }

    @Override
    public void setPageSize(Point size, float scale) {
        this.scale = scale;
        super.setPageSize(size, scale);
    }

    public PdfTextEditorHelper getTextEditorHelper() {
        return editorHelper;
    }

    /** The page's text editor, under the name the reader's edit callbacks use. */
    public PdfTextEditorHelper getTextEditController() {
        return editorHelper;
    }

    /** Whether a text selection was started on the page ([selectionStarted]). */
    public boolean getSelectionActive() {
        return selectionStarted;
    }

    public void setSelectionActive(boolean active) {
        selectionStarted = active;
    }

    public PdfTextEditorHelper getTextEditor() {
        return editorHelper;
    }

    /** Pixels of the view per page unit, at the size the page is shown. */
    public float getEditorScale() {
        if (pageSize == null || pageSize.x == 0 || getWidth() == 0) {
            return sourceScale;
        }
        return sourceScale * getWidth() / pageSize.x;
    }

    public float getScale() {
        return getEditorScale();
    }

    public float getEditorSourceScale() {
        return sourceScale;
    }

    public void setNewCore(ZjPDFCore core) {
        this.core = core;
        editorHelper.core = core;
    }

    /** Shows the overlay's marks when displaying, hides them while the page is only laid out. */
    public void setDisplayMode(boolean display) {
        this.displayMode = display;
        overlayHidden = !display;
        overlay.invalidate();
    }

    public void update() {
        overlay.invalidate();
    }

    public void refreshPage() {
        refreshView();
        overlay.invalidate();
    }

    public void redrawEditor() {
        overlay.invalidate();
    }

    public void refreshEditorPopup() {
        overlay.invalidate();
    }

    public void restartCursor() {
        cursorResetTime = System.currentTimeMillis();
        overlay.invalidate();
    }

    /** Stops drawing the page and drops the draw that was under way. */
    public void interruptRender() {
        if (drawTask != null) {
            drawTask.cancel();
        }
    }

    public void cancelRender() {
        if (drawTask != null) {
            drawTask.cancel();
            drawTask = null;
        }
    }

    public void clearDrawing() {
        overlay.invalidate();
    }

    public void clearArea() {
        areaRect = null;
        if (areaPopup != null) {
            areaPopup.dismiss();
        }
        overlay.invalidate();
    }

    public void clearTextSelection() {
        selectedLines.clear();
        selectionBounds = null;
        selectionHandles = null;
        if (copyPopup != null) {
            copyPopup.dismiss();
        }
        overlay.invalidate();
    }

    /** Drops the page's text selection and marked area. */
    public void clearSelection() {
        clearTextSelection();
        clearArea();
    }

    public void clearImageSelection() {
        imageSelected = false;
        dismissImagePopup();
        overlay.invalidate();
    }

    public void setSelectionHandles(RectF start, RectF end) {
        SelectionHandles handles = new SelectionHandles();
        handles.start = new RectF(start);
        handles.end = new RectF(end);
        selectionHandles = handles;
        overlay.invalidate();
    }

    public void setCursorRect(RectF rect) {
        cursorRect.set(rect);
        overlay.invalidate();
    }

    public RectF getCursorRect() {
        return cursorRect;
    }

    /** Told whether a copy of the selected text reached the clipboard. */
    public interface CopyListener {
        void onTextCopied(boolean copied);
    }

    public CopyListener copyListener;

    /** Puts the text of the selected lines on the clipboard; false when there is none. */
    public boolean copySelection() {
        if (core == null || selectedLines.isEmpty()) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (TextChar[] line : core.textLines(pageNumber)) {
            StringBuilder lineText = new StringBuilder();
            for (TextChar ch : line) {
                for (TextLine selected : selectedLines.keySet()) {
                    if (selected.contains(ch.centerX(), ch.centerY())) {
                        lineText.append(ch.c);
                        break;
                    }
                }
            }
            if (lineText.length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(lineText);
            }
        }
        if (text.length() == 0) {
            return false;
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
        return true;
    }

    /** Set once text editing has started on this page. */
    public boolean editing;

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    public void setShowingEditorPop(boolean showing) {
        showingEditorPop = showing;
        overlay.invalidate();
    }

    public void setEditArea(RectF rect) {
        editArea.set(rect);
    }

    /** The page, text block and picture being edited; -1 for none. */
    public void setEditingTarget(int page, int block, int image) {
        editingPage = page;
        editingBlock = block;
        editingImage = image;
    }

    @Override
    public boolean isEditing() {
        return editorHelper.mode != EditMode.NONE || areaRect != null || !selectedLines.isEmpty();
    }

    public boolean isEditingText() {
        return editorHelper.mode == EditMode.EDIT_TEXT || editorHelper.mode == EditMode.ADD_TEXT;
    }

    public boolean isEditingImage() {
        return editorHelper.mode == EditMode.ADJUST_IMAGE;
    }

    public boolean isEditingContent() {
        return editorHelper.mode == EditMode.ADJUST_TEXT_BLOCK || editorHelper.mode == EditMode.SELECT_TEXT;
    }

    public boolean canDelete() {
        return editorHelper.selectedBlock != null || editorHelper.selectedImage != null;
    }

    public boolean canShowCopyPopup() {
        return !selectedLines.isEmpty() && !overlayHidden;
    }

    public RectF getSelectTextBlockRectF() {
        return editorHelper.selectedBlock != null ? editorHelper.selectedBlock.rectF : null;
    }

    public RectF getSelectImageBlockRectF() {
        return editorHelper.selectedImage != null ? editorHelper.selectedImage.rectF : null;
    }

    public RectF getSelectContentRect() {
        return editorHelper.contentRect.isEmpty() ? getSelectTextBlockRectF() : editorHelper.contentRect;
    }

    /** Signatures of this page that were deleted and are no longer drawn. */
    public List<StampAnnotation> getPageDeleteSignAnnotations() {
        return deletedSignAnnotations;
    }

    public EditorView getEditorView() {
        if (editorView == null) {
            editorView = new EditorView(getContext());
        }
        return editorView;
    }

    /** Starts editing the text under the point (x, y) of the reader. */
    public void startTextEditAt(float x, float y) {
        float editorScale = getEditorScale();
        editorHelper.editRect.set((x - getLeft()) / editorScale, (y - getTop()) / editorScale,
                (x - getLeft()) / editorScale, (y - getTop()) / editorScale);
        editorHelper.setMode(EditMode.EDIT_TEXT);
        overlay.invalidate();
    }

    /** Makes rect (page units) of this page what the reader brings into view at its next layout. */
    public void updateEditorRect(RectF rect) {
        if (getParent() instanceof ReaderView) {
            ReaderView reader = (ReaderView) getParent();
            reader.focusRect.set(rect);
            reader.focusPage = pageNumber;
        }
    }

    /** Scrolls the reader so that rect (page units) of this page is seen. */
    public void scrollToRect(RectF rect) {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            float editorScale = getEditorScale();
            int top = getTop() + Math.round(rect.top * editorScale);
            int bottom = getTop() + Math.round(rect.bottom * editorScale);
            View reader = (View) parent;
            if (top < 0 || bottom > reader.getHeight()) {
                reader.scrollBy(0, top < 0 ? top : bottom - reader.getHeight());
            }
        }
    }

    public void dismissEditPopup() {
        if (editPopup != null) {
            editPopup.dismiss();
            editPopup = null;
        }
    }

    public void dismissImagePopup() {
        if (imagePopup != null) {
            imagePopup.dismiss();
        }
    }

    public int[] getAreaPopupPosition() {
        return popupPosition(areaRect, areaPopupView);
    }

    public int[] getCopyPopupPosition() {
        return popupPosition(selectionBounds, copyPopupView);
    }

    /**
     * Where a popup shows above rect (page units), in the window: x, y and 1 when the rect is
     * on screen, else 0.
     */
    private int[] popupPosition(RectF rect, View popupView) {
        if (rect == null || !isAttachedToWindow()) {
            return null;
        }
        getLocationInWindow(location);
        float editorScale = getEditorScale();
        int popupW = popupView != null ? popupView.getMeasuredWidth() : 0;
        int popupH = popupView != null ? popupView.getMeasuredHeight() : 0;
        int x = location[0] + Math.round(rect.centerX() * editorScale) - popupW / 2;
        int y = location[1] + Math.round(rect.top * editorScale) - popupH - Math.round(8 * getResources().getDisplayMetrics().density);
        if (y < 0) {
            y = location[1] + Math.round(rect.bottom * editorScale);
        }
        View parent = getParent() instanceof View ? (View) getParent() : null;
        boolean visible = parent == null
                || (getTop() + rect.bottom * editorScale > 0 && getTop() + rect.top * editorScale < parent.getHeight());
        return new int[]{Math.max(0, x), y, visible ? 1 : 0};
    }

    /** Sets what touches on the page edit; -1 ends any editing on it. */
    @Override
    public void setMode_paint(int mode) {
        setAcceptModeToPageView(mode);
    }

    public void setAcceptModeToPageView(int mode) {
        acceptMode = mode;
        if (mode == -1) {
            finishEdit();
        }
    }

    /** Ends editing text or pictures on the page, keeping what was edited. */
    public void finishEdit() {
        if (editorHelper.mode != EditMode.NONE) {
            editorHelper.setMode(EditMode.NONE);
        }
        cursorVisible = false;
        dismissEditPopup();
        dismissImagePopup();
        overlay.invalidate();
    }

    public void hideInput() {
        if (editorView != null) {
            editorView.hideSoftInput();
        }
    }

    @Override
    public void clearPage() {
        super.clearPage();
        clearTextSelection();
        clearArea();
    }
}
