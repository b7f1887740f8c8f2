/*
 * Turns touches on one PDFPageView into in-page editing of that page's text blocks and image
 * annotations, and keeps the rects the view draws: caret, caret handle, selection handles, block
 * grab areas and image resize areas. onTouchDown records what a touch landed on, handleTap chooses
 * the block, image or edit mode, and onTouchUp commits a drag, resize or handle move. Work that
 * needs ZjPDFCore is wrapped in TimedTasks and handed over by postTask. The tasks built here first
 * check that pageIndex, mode and the selected block are still the ones they were made for, then
 * post their view updates through the main-looper handler. pageIndex starts at -1, so those tasks
 * do nothing until setPage assigns a page; reset and clearSelectionState drop the shared selection
 * state. Rects are kept in page units (view pixels divided by the editor scale), except the
 * selection-handle rects and getHandleRect, which are in view pixels.
 */
package pdf.textedit;


import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;


import app.bridge2.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lib.zj.editor.EditorView;
import lib.zj.pdfeditor.Annotation;
import lib.zj.pdfeditor.DismissClickListener;
import lib.zj.pdfeditor.PDFPageView;
import lib.zj.pdfeditor.PDFReaderView;
import lib.zj.pdfeditor.ZjPDFCore;
import zalrorio.scan.pdf.scanner.free.R;

public final class PdfTextEditorHelper {
    /**
     * True while a touch that started in the start handle's hit rect drags it in SELECT_TEXT;
     * onTouchUp resolves the new start and then clears it.
     */
    public boolean draggingStartHandle;
    /**
     * The end-handle counterpart of draggingStartHandle, set and cleared at the same points.
     */
    public boolean draggingEndHandle;
    /**
     * The block being edited, adjusted or selected from. Posted tasks compare it by identity with
     * the block they captured and drop their work when it has changed.
     */
    public volatile BlockEntity selectedBlock;
    public volatile ImageBlockEntity selectedImage;
    /**
     * The core's info about the current selection, stored by the result that updateSelectionRange
     * posts and handed to the listener by notifySelectInfo.
     */
    public volatile ZjPDFCore.SelectInfo selectInfo;
    /**
     * The selection info that locateSelectionChars hands to its task; while it is null, that task
     * does nothing. notifyRangeSelectInfo also reports it.
     */
    public volatile ZjPDFCore.SelectInfo rangeSelectInfo;
    /**
     * Set on touch down when the touch hits the selected block or one of its grab areas; in
     * ADJUST_TEXT_BLOCK or ADD_TEXT, onTouchUp then posts a move or a resize.
     */
    public boolean blockTouched;
    /**
     * Whether the last tap hit a block or an image; it is cleared when onTouchUp posts a move or a
     * resize task.
     */
    public boolean tapHandled;
    /**
     * Touch down landed in startGrabRect; this is never set for an empty block. On touch up it
     * turns a block drag into a resize.
     */
    public boolean leftHandleTouched;
    public boolean rightHandleTouched;
    /**
     * The page's editing core; while it is null, postTask discards every task and the tasks' run
     * bodies return early.
     */
    public ZjPDFCore core;
    public EditSession editSession;
    /**
     * True when the current touch hit a caret handle, a selection handle, the block or the image,
     * so the touch belongs to the editor.
     */
    public boolean touchConsumed;
    /** The page is in one of the edit modes (any mode but NONE); the edit popups show only then. */
    public boolean editing;
    /** Whether the picture popup may show over a selected picture. */
    public boolean imagePopupEnabled = true;
    /**
     * A tap on a block in EDIT_TEXT or ADD_TEXT selects it only when this is set and the block is
     * not vertical; otherwise the listener only hears onBlockTapped.
     */
    public volatile boolean autoSelectEnabled;
    /**
     * The font applyFont may apply: its task goes ahead only if the FontInfo it was given is this
     * very object, compared by identity.
     */
    public volatile ZjPDFCore.FontInfo fontInfo;
    /**
     * Set on touch down in EDIT_TEXT when the touch is inside editHandleRect; onTouchUp then
     * places the caret at contentRect's centre.
     */
    public boolean editTextTouched;
    /**
     * handleTap ignores any tap that comes within 600 ms of this elapsedRealtime stamp.
     */
    public long lastTouchTime;
    /**
     * All UI updates from the tasks go through this main-looper handler; reset removes whatever is
     * still queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile EditMode mode = EditMode.NONE;
    /**
     * The mode before the last setMode call. setMode uses it to tell entering EDIT_TEXT from NONE
     * apart and to skip NONE-to-NONE reports.
     */
    public volatile EditMode previousMode = EditMode.NONE;
    /**
     * The page being edited, or -1 for none. Tasks capture it when posted and drop their work if
     * it differs when they run.
     */
    public volatile int pageIndex = -1;
    public boolean imageTouched = false;
    /**
     * The caret's rect in page units: handleSize/scale wide, centred on the caret box's right edge
     * (direction 0) or left edge, and as tall as the box.
     */
    public final RectF editRect = new RectF();
    /**
     * onTouchUp reads its centre as the spot where the dragged caret was dropped, and
     * getHandleRect draws the caret handle from it.
     */
    public final RectF contentRect = new RectF();
    public final RectF tempRect = new RectF();
    /**
     * The caret handle's drawn rect below the caret, in page units; editHandleRect is its larger
     * touch area.
     */
    public final RectF fontRect = new RectF();
    /**
     * The caret handle in view pixels, refilled by getHandleRect.
     */
    public final RectF handleRect = new RectF();
    /**
     * The caret handle's touch area, 1.5 times the drawn handle's width and length, which
     * onTouchDown tests in EDIT_TEXT.
     */
    public final RectF editHandleRect = new RectF();
    /**
     * The rect to scroll into view. updateClipRect fills it in page units and isEditorVisible in
     * view pixels, which is why clampRect takes a flag choosing the scale.
     */
    public final RectF visibleRect = new RectF();
    /**
     * Line rects of the current selection in page units, top line first; the first and last rects
     * anchor the two handles.
     */
    public final ArrayList<RectF> selectedRects = new ArrayList<>();
    /**
     * Start handle rects in view pixels, centred on the start char's left edge just below it. The
     * hit rects are 1.5 times the drawn ones, and onTouchDown tests them without dividing by the
     * scale.
     */
    public final RectF startHandleRect = new RectF();
    public final RectF endHandleRect = new RectF();
    public final RectF startHandleHitRect = new RectF();
    public final RectF endHandleHitRect = new RectF();
    /**
     * The rects of the characters at the selection's start and end, in page units. Their centres
     * are the points the core selects between.
     */
    public final RectF selectStartRect = new RectF();
    public final RectF selectEndRect = new RectF();
    /**
     * Working copies of the start and end char rects while a handle is dragged; onTouchDown seeds
     * them and onTouchUp reorders and snaps them.
     */
    public final RectF selectStartBounds = new RectF();
    public final RectF selectEndBounds = new RectF();
    /**
     * The page's text blocks; clearSelectionState sets this to null, and it stays null until a
     * loaded list arrives through setBlocks.
     */
    public volatile ArrayList<BlockEntity> textBlocks = new ArrayList<>();
    /**
     * Scratch list reused by handleTap for the blocks under the tapped point.
     */
    public final ArrayList<BlockEntity> touchedBlocks = new ArrayList<>();
    public volatile ArrayList<ImageBlockEntity> imageItems = new ArrayList<>();
    /**
     * The selected block's target rect during a drag. onTouchUp moves the block by its offset from
     * the block's rect, or passes it as the new bounds for a resize.
     */
    public final RectF touchRect = new RectF();
    public final RectF dragRect = new RectF();
    /**
     * Squares of half-side touchPadding times grabScale, centred on the selected block's left and
     * right edge midpoints; a touch in one resizes instead of moving.
     */
    public final RectF startGrabRect;
    public final RectF endGrabRect;
    /**
     * The selected block's line rects. blockRectCopies runs parallel to it with the same indices,
     * and onTouchUp copies kept lines into it, so it must be at least as long.
     */
    public final ArrayList<RectF> blockRects;
    public final ArrayList<RectF> blockRectCopies;
    /**
     * Set whenever a selection starts or a block is selected; it starts out true.
     */
    public boolean selectionPending;
    /**
     * Scratch rects for isEditorVisible: the reader's visible area, and the page view's rect,
     * first in the reader's coordinates and then in its own.
     */
    public final RectF parentRect;
    public final RectF childRect;
    /**
     * Pixels taken off the bottom of the reader's height when isEditorVisible works out the
     * visible area.
     */
    public int bottomInset;
    /** The caret's downward shift in view pixels while a cursor move brings it into view; 0 otherwise. */
    public int pendingOffset;
    public final PDFPageView pageView;
    /**
     * Receives selection, mode and image events. Every call here skips a null listener except
     * notifyListener, which requires one.
     */
    public final PDFPageView.Listener listener;
    /**
     * Receives the editor's events (shown, copied, moved...); null drops them.
     */
    public TextEditorCallbackProxy pageListener;
    /**
     * Caret width in pixels; the caret's page-unit width is this divided by the source scale.
     */
    public final int handleSize;
    public final float handleRadius;
    public final float handleStroke;
    public final float handleLength;
    /**
     * The handle rects start this far below the caret or char bottom; it is negative, so they
     * begin handleSize above that bottom.
     */
    public final float handleOffset;
    public final int handleGap;
    /**
     * Half-side, in pixels, of the grab squares at a block's edges: the touch padding dimension
     * plus handleGap.
     */
    public final int touchPadding;

    public PdfTextEditorHelper(PDFPageView parent, PDFPageView.Listener listener) {
        new RectF();
        new RectF();
        new RectF();
        new RectF();
        this.startGrabRect = new RectF();
        this.endGrabRect = new RectF();
        this.blockRects = new ArrayList<>();
        this.blockRectCopies = new ArrayList<>();
        // Starts true, as startSelect and selectBlock also set it.
        this.selectionPending = true;
        this.parentRect = new RectF();
        this.childRect = new RectF();
        this.bottomInset = 0;
        this.pageView = parent;
        this.listener = listener;
        int orientation = parent.getContext().getResources().getConfiguration().orientation;
        Context context = parent.getContext();
        this.handleSize = context.getResources().getDimensionPixelSize(R.dimen.pdf_handle_size);
        this.handleRadius = context.getResources().getDimensionPixelSize(R.dimen.pdf_handle_radius);
        this.handleStroke = context.getResources().getDimensionPixelSize(R.dimen.pdf_handle_radius);
        this.handleLength = context.getResources().getDimensionPixelSize(R.dimen.pdf_handle_length);
        // Negated so that adding it to a bottom edge moves the handle up by handleSize.
        this.handleOffset = -context.getResources().getDimensionPixelSize(R.dimen.pdf_handle_size);
        this.handleGap = context.getResources().getDimensionPixelSize(R.dimen.pdf_handle_gap);
        this.touchPadding = context.getResources().getDimensionPixelSize(R.dimen.pdf_touch_padding) + this.handleGap;
        // A static value, so the last helper constructed sets the cursor size for every
        // DismissClickListener.
        DismissClickListener.cursorSize = context.getResources().getDimensionPixelSize(R.dimen.pdf_handle_size);
    }

    /**
     * Deletes count chars at index through the core's single- or multi-char call; a count of 0 or
     * less deletes nothing and returns false.
     */
    public static boolean deleteChars(PdfTextEditorHelper helper, int index, int count) {
        boolean deleted = true;
        if (count > 1) {
            helper.core.editorDeleteNChars(index, count);
        } else if (count == 1) {
            helper.core.editorDeleteChar(index);
        } else {
            deleted = false;
        }
        return deleted;
    }

    /**
     * Reads the caret's dot info and font info from the core at once, then posts the rect updates
     * and the font hand-off to the main handler. The caret's page-unit rects therefore change only
     * when those posts run. With no dot info or box, nothing changes.
     */
    public static void updateCursorRects(PdfTextEditorHelper helper) {
        ZjPDFCore.DotInfo dotInfo = helper.core.editorGetDotInfo();
        if (dotInfo != null && dotInfo.box != null) {
            float scale = helper.pageView.getEditorSourceScale();
            float clipOffset;
            // Empty blocks move the caret right by a quarter of the handle's width,
            // handleRadius/scale/2.
            if (helper.selectedBlock != null && helper.selectedBlock.emptyBlock) {
                clipOffset = helper.handleRadius / scale / 2.0F;
            } else {
                clipOffset = 0.0F;
            }
            // For example, handleSize 24 at scale 2 gives a half width of 6 page units, so a caret
            // box with its right edge at 100 yields editRect 94 to 106.
            float halfWidth = helper.handleSize / 2.0F / scale;
            helper.handler.post(() -> {
                if (dotInfo.direction == 0) {
                    helper.editRect.set(dotInfo.box.right - halfWidth + clipOffset, dotInfo.box.top,
                            halfWidth + dotInfo.box.right + clipOffset, dotInfo.box.bottom);
                } else {
                    helper.editRect.set(dotInfo.box.left - halfWidth + clipOffset, dotInfo.box.top,
                            halfWidth + dotInfo.box.left + clipOffset, dotInfo.box.bottom);
                }
                helper.fontRect.set(helper.editRect.centerX() - helper.handleRadius / scale,
                        helper.editRect.bottom + (helper.handleOffset / scale),
                        helper.editRect.centerX() + helper.handleRadius / scale,
                        helper.editRect.bottom + (helper.handleOffset / scale) + (helper.handleLength / scale));
                // handleRadius/2*3 equals 1.5*handleRadius, so the touch area is centred on the
                // caret like the drawn handle: 1.5 times as wide on each side and 1.5 times as
                // long.
                helper.editHandleRect.set(helper.editRect.centerX() - ((helper.handleRadius * 1.5f) / scale),
                        helper.editRect.bottom + (helper.handleOffset / scale),
                        helper.editRect.centerX() + (((helper.handleRadius / 2.0f) * 3.0f) / scale),
                        helper.editRect.bottom + (helper.handleOffset / scale) + ((helper.handleLength * 1.5f) / scale));
                helper.visibleRect.set(helper.editRect);
            });
            ZjPDFCore.FontInfo fontInfo = helper.core.editorGetFontInfo();
            helper.handler.post(new app.dispatch.DispatchRunnable(25, helper, fontInfo));
        }
    }

    /**
     * Builds a BlockEntity for each of page index's count blocks that has a box, and appends it to
     * output with the page set. Blocks whose box is null are skipped after all five core queries
     * have run.
     */
    public static void collectBlocks(PdfTextEditorHelper helper, int count, ArrayList<BlockEntity> output,
                                     float minWidth, float maxWidth, int index) {
        for (int blockIndex = 0; blockIndex < count; blockIndex++) {
            RectF blockBox = helper.core.editorGetBlockBox(index, blockIndex);
            boolean isVertical = helper.core.editorIsBlockVertical(index, blockIndex);
            int blockAlign = helper.core.editorGetBlockAlignment(index, blockIndex);
            boolean isEmpty = helper.core.editorIsEmptyBlock(index, blockIndex);
            int flags = helper.core.editorBlockFlags(index, blockIndex);
            if (blockBox != null) {
                // The last constructor argument is true only in ADD_TEXT mode and only when bit 1
                // of the block's flags is set.
                if (helper.mode == EditMode.ADD_TEXT) {
                    if ((flags & 1) == 1) {
                        output.add(new BlockEntity(blockIndex, blockBox, minWidth, maxWidth,
                                isVertical, blockAlign, isEmpty, true));
                    } else {
                        output.add(new BlockEntity(blockIndex, blockBox, minWidth, maxWidth,
                                isVertical, blockAlign, isEmpty, false));
                    }
                } else {
                    output.add(new BlockEntity(blockIndex, blockBox, minWidth, maxWidth,
                            isVertical, blockAlign, isEmpty, false));
                }
                output.get(output.size() - 1).page = index;
            }
        }
    }

    /**
     * Checks only that index is not negative; the helper itself is not consulted.
     */
    public static boolean isPageIndexValid(PdfTextEditorHelper helper, int index) {
        return index >= 0;
    }

    /**
     * Enters caret editing. setMode gives the view editRect as its cursor rect, then selection
     * rects are dropped and the cursor is shown blinking from a fresh reset time before the redraw
     * and the popup refresh.
     */
    public static void startEditText(PdfTextEditorHelper helper) {
        ErrorLogger.clear();
        helper.invalidateEditor();
        helper.setMode(EditMode.EDIT_TEXT);
        helper.clearRects();
        PDFPageView pageView = helper.pageView;
        pageView.cursorVisible = true;
        pageView.cursorBlinking = true;
        pageView.restartCursor();
        pageView.cursorResetTime = System.currentTimeMillis();
        pageView.invalidate();
        pageView.refreshEditorPopup();
    }

    /**
     * Selects the whole selected block in EDIT_TEXT or SELECT_TEXT. Unlike updateCursorRects, it
     * sets the caret rects directly on the calling thread, and then posts the block's selection
     * rects and its box. The block box and the selection are queried even when there is no dot
     * info.
     */
    public static void selectBlockText(PdfTextEditorHelper helper, int index) {
        if (helper.mode == EditMode.EDIT_TEXT || helper.mode == EditMode.SELECT_TEXT) {
            BlockEntity block = helper.selectedBlock;
            if (block != null) {
                ZjPDFCore.DotInfo dotInfo = helper.core.editorGetDotInfo();
                if (dotInfo != null && dotInfo.box != null) {
                    float scale = helper.pageView.getEditorSourceScale();
                    float clipOffset;
                    if (block.emptyBlock) {
                        clipOffset = helper.handleRadius / scale / 2.0F;
                    } else {
                        clipOffset = 0.0F;
                    }
                    float halfWidth = helper.handleSize / 2.0F / scale;
                    if (dotInfo.direction == 0) {
                        helper.editRect.set(dotInfo.box.right - halfWidth + clipOffset, dotInfo.box.top,
                                halfWidth + dotInfo.box.right + clipOffset, dotInfo.box.bottom);
                    } else {
                        helper.editRect.set(dotInfo.box.left - halfWidth + clipOffset, dotInfo.box.top,
                                halfWidth + dotInfo.box.left + clipOffset, dotInfo.box.bottom);
                    }
                    helper.fontRect.set(helper.editRect.centerX() - helper.handleRadius / scale,
                            helper.editRect.bottom + (helper.handleOffset / scale),
                            helper.editRect.centerX() + helper.handleRadius / scale,
                            helper.editRect.bottom + (helper.handleOffset / scale) + (helper.handleLength / scale));
                    helper.editHandleRect.set(helper.editRect.centerX() - ((helper.handleRadius * 1.5f) / scale),
                            helper.editRect.bottom + (helper.handleOffset / scale),
                            helper.editRect.centerX() + (((helper.handleRadius / 2.0f) * 3.0f) / scale),
                            helper.editRect.bottom + (helper.handleOffset / scale) + ((helper.handleLength * 1.5f) / scale));
                    ZjPDFCore.FontInfo fontInfo = helper.core.editorGetFontInfo();
                    helper.handler.post(new app.dispatch.DispatchRunnable(25, helper, fontInfo));
                }
                RectF blockBox = helper.core.editorGetBlockBox(index, block.index);
                RectF[] rects = helper.core.editorSelectBlock(index, block.index, true);
                helper.handler.post(() -> helper.setSelectionRects(rects));
                helper.handler.post(() -> helper.showBlockBox(block, blockBox));
            }
        }
    }

    /**
     * Posts a TaskRunnable for the listener on the main handler. A null listener throws here
     * rather than being skipped.
     */
    public static void notifyListener(PdfTextEditorHelper helper) {
        Handler handler = helper.handler;
        PDFPageView.Listener listener = helper.listener;
        Objects.requireNonNull(listener);
        handler.post(new app.tasks3.TaskRunnable(listener, 12));
    }

    // A rect counts when it is not all zero and is not inverted on both axes.
    public static boolean isValidRect(RectF rectF) {
        if (rectF == null) {
            return false;
        }
        boolean nonZero = !(rectF.left == 0.0F && rectF.top == 0.0F && rectF.right == 0.0F && rectF.bottom == 0.0F);
        boolean ordered = rectF.right >= rectF.left || rectF.bottom >= rectF.top;
        return nonZero && ordered;
    }

    /**
     * Finishes a touch in one of three ways. A dragged caret is placed where it was dropped. A
     * dragged selection handle or image adjustment is committed. In ADJUST_TEXT_BLOCK or ADD_TEXT,
     * a touched selected block is moved or resized. scrollDirection matters only for blocks taller
     * than the view. The rect edit state and the touch flags are reset whatever happened.
     */
    public final void onTouchUp(float scrollDirection) {
        if (this.mode == EditMode.EDIT_TEXT && this.editTextTouched) {
            this.editTextTouched = false;
            float centerX = this.contentRect.centerX();
            float centerY = this.contentRect.centerY();
            int index = this.pageIndex;
            BlockEntity block = this.selectedBlock;
            // The caret rect is copied, since resetRects empties editRect right after the task is
            // posted.
            RectF cursorRect = new RectF(this.editRect);
            postTask(new LocateCursorTask(this, index, block, centerX, centerY, cursorRect));
            resetRects();
            this.pageView.invalidate();
        } else if (this.mode != EditMode.ADJUST_TEXT_BLOCK && this.mode != EditMode.ADD_TEXT
                || !this.blockTouched || this.selectedBlock == null) {
            if (this.mode == EditMode.SELECT_TEXT && (this.draggingStartHandle || this.draggingEndHandle)) {
                RectF startBounds = this.selectStartBounds;
                RectF endBounds = this.selectEndBounds;
                float endTop = endBounds.top;
                if (startBounds.top > endTop) {
                    startBounds.top = endTop;
                    startBounds.bottom = endBounds.bottom;
                }
                float startTop = startBounds.top;
                if (startTop == endTop) {
                    float endLeft = endBounds.left;
                    if (startBounds.left > endLeft) {
                        startBounds.left = endLeft;
                        startBounds.right = endBounds.right;
                    }
                }
                if (endTop < startTop) {
                    endBounds.top = startTop;
                    endBounds.bottom = startBounds.bottom;
                }
                if (endBounds.top == startBounds.top) {
                    float startRight = startBounds.right;
                    if (endBounds.right < startRight) {
                        endBounds.left = startBounds.left;
                        endBounds.right = startRight;
                    }
                }
                // Keep only the text lines between both handles.
                this.selectedRects.clear();
                for (int i = 0; i < this.blockRects.size(); i++) {
                    RectF line = this.blockRects.get(i);
                    // A line is kept unless it lies wholly above the start handle's centre or
                    // wholly below the end handle's centre.
                    if (!(line.bottom < this.selectStartBounds.centerY()) && !(line.top > this.selectEndBounds.centerY())) {
                        RectF copy = this.blockRectCopies.get(i);
                        copy.set(line);
                        this.selectedRects.add(copy);
                    }
                }
                if (!this.selectedRects.isEmpty()) {
                    RectF first = this.selectedRects.get(0);
                    RectF last = this.selectedRects.get(this.selectedRects.size() - 1);
                    // The first line's left edge is clamped into that line by the start bounds.
                    // For a line from 10 to 200, a start left of 50 gives 50, and a start left of
                    // 250 gives 200. The last line's right edge is clamped the same way by the end
                    // bounds.
                    first.left = Math.min(first.right, Math.max(first.left, this.selectStartBounds.left));
                    last.right = Math.max(last.left, Math.min(last.right, this.selectEndBounds.right));
                    // On a single line, a start dragged past the end char collapses onto the end
                    // char, or an end dragged before the start char collapses onto the start char.
                    if (first == last) {
                        boolean adjusted = false;
                        if (this.draggingStartHandle && first.left > this.selectEndRect.left) {
                            first.left = this.selectEndRect.left;
                            first.right = this.selectEndRect.right;
                            adjusted = true;
                        }
                        if (!adjusted && this.draggingEndHandle && first.right < this.selectStartRect.right) {
                            first.left = this.selectStartRect.left;
                            first.right = this.selectStartRect.right;
                        }
                    }
                    // The bounds become zero-width edges at the kept lines' outer ends, and the
                    // handles in view pixels are recomputed from them.
                    this.selectStartBounds.set(first.left, first.top, first.left, first.bottom);
                    this.selectEndBounds.set(last.right, last.top, last.right, last.bottom);
                    float editorScale = this.pageView.getEditorScale();
                    updateStartHandle(editorScale, this.selectStartBounds);
                    updateEndHandle(editorScale, this.selectEndBounds);
                }
                // Only the dragged end's point is passed; the other is null. A collapsed start
                // uses the end char's centre, and a collapsed end uses the start char's centre.
                if (this.draggingStartHandle) {
                    if (this.selectStartBounds.left == this.selectEndRect.left) {
                        locateSelectionChars(this.pageIndex,
                                new PointF(this.selectEndRect.centerX(), this.selectEndRect.centerY()), null);
                    } else {
                        locateSelectionChars(this.pageIndex,
                                new PointF(this.selectStartBounds.centerX(), this.selectStartBounds.centerY()), null);
                    }
                } else if (this.draggingEndHandle) {
                    if (this.selectEndBounds.right == this.selectStartRect.right) {
                        locateSelectionChars(this.pageIndex, null,
                                new PointF(this.selectStartRect.centerX(), this.selectStartRect.centerY()));
                    } else {
                        locateSelectionChars(this.pageIndex, null,
                                new PointF(this.selectEndBounds.centerX(), this.selectEndBounds.centerY()));
                    }
                }
                this.draggingEndHandle = false;
                this.draggingStartHandle = false;
            } else if (this.mode == EditMode.ADJUST_IMAGE) {
                // Commits a drag only when touch down hit the image or a handle and an image is
                // selected; otherwise the adjuster is left as it was.
                ImageAdjuster adjuster = ImageAdjuster.Holder.instance;
                if (adjuster.touched && this.selectedImage != null) {
                    RectF imageRect = this.selectedImage.rectF;
                    Annotation annotation = this.selectedImage.annotation;
                    if (imageRect != null && annotation != null) {
                        // setMatrixValue receives the adjuster's matrix before the scale or
                        // translation below is post-concatenated onto it.
                        annotation.setMatrixValue(adjuster.matrix);
                        Matrix matrix = adjuster.matrix;
                        RectF adjusted = adjuster.adjustedRect;
                        // Scale around the edge or corner opposite to the dragged handle.
                        if (adjuster.leftTouched) {
                            matrix.postScale(adjusted.width() / imageRect.width(), 1.0F, adjusted.right, adjusted.top);
                            if (this.listener != null) this.listener.onImageScaled();
                        } else if (adjuster.topTouched) {
                            matrix.postScale(1.0F, adjusted.height() / imageRect.height(), adjusted.left, adjusted.bottom);
                            if (this.listener != null) this.listener.onImageScaled();
                        } else if (adjuster.rightTouched) {
                            matrix.postScale(adjusted.width() / imageRect.width(), 1.0F, adjusted.left, adjusted.top);
                            if (this.listener != null) this.listener.onImageScaled();
                        } else if (adjuster.bottomTouched) {
                            matrix.postScale(1.0F, adjusted.height() / imageRect.height(), adjusted.left, adjusted.top);
                            if (this.listener != null) this.listener.onImageScaled();
                        } else if (adjuster.topLeftTouched) {
                            matrix.postScale(adjusted.width() / imageRect.width(), adjusted.height() / imageRect.height(),
                                    adjusted.right, adjusted.bottom);
                            if (this.listener != null) this.listener.onImageScaled();
                        } else if (adjuster.topRightTouched) {
                            matrix.postScale(adjusted.width() / imageRect.width(), adjusted.height() / imageRect.height(),
                                    adjusted.left, adjusted.bottom);
                            if (this.listener != null) this.listener.onImageScaled();
                        } else if (adjuster.bottomRightTouched) {
                            matrix.postScale(adjusted.width() / imageRect.width(), adjusted.height() / imageRect.height(),
                                    adjusted.left, adjusted.top);
                            if (this.listener != null) this.listener.onImageScaled();
                        } else if (adjuster.bottomLeftTouched) {
                            matrix.postScale(adjusted.width() / imageRect.width(), adjusted.height() / imageRect.height(),
                                    adjusted.right, adjusted.top);
                            if (this.listener != null) this.listener.onImageScaled();
                        } else {
                            float left = imageRect.left;
                            float top = imageRect.top;
                            matrix.postTranslate(adjusted.left - left, adjusted.top - top);
                            if (this.listener != null) this.listener.onImageMoved();
                        }
                        int index = this.pageIndex;
                        // The false flag separates this from rotateImage's call, which passes
                        // true; the adjuster is reset once its matrix is in the task.
                        postTask(new AdjustImageTask(this, index, adjuster.matrix, annotation, false));
                        adjuster.reset();
                    } else {
                        adjuster.reset();
                    }
                    this.pageView.invalidate();
                }
            }
        } else {
            if (!this.leftHandleTouched && !this.rightHandleTouched) {
                float editorScale = this.pageView.getEditorScale();
                // Example: a view 1000 pixels tall at editor scale 2 shows 500 units. A block from
                // 100 to 700 is taller than that, so scrolling down moves it by 500 - 700 = -200
                // units, which puts its bottom at the view's bottom. A scrollDirection of 0 posts
                // nothing.
                if (this.pageView.getMeasuredHeight() > 0
                        && this.selectedBlock.rectF.height() > this.pageView.getMeasuredHeight() / editorScale) {
                    // A block taller than the page view only snaps to the edge it was scrolled towards.
                    if (scrollDirection > 0.0F) {
                        int blockIndex = this.selectedBlock.index;
                        float dx = this.touchRect.left - this.selectedBlock.rectF.left;
                        float dy = this.pageView.getMeasuredHeight() / editorScale - this.selectedBlock.rectF.bottom;
                        this.tapHandled = false;
                        int index = this.pageIndex;
                        postTask(new MoveTextTask(this, index, blockIndex, dx, dy));
                    } else if (scrollDirection < 0.0F) {
                        int blockIndex = this.selectedBlock.index;
                        float dx = this.touchRect.left - this.selectedBlock.rectF.left;
                        // Scrolling up puts the block's top at 0, while x still follows the
                        // dragged rect.
                        float dy = -this.selectedBlock.rectF.top;
                        this.tapHandled = false;
                        int index = this.pageIndex;
                        postTask(new MoveTextTask(this, index, blockIndex, dx, dy));
                    }
                } else {
                    int blockIndex = this.selectedBlock.index;
                    float dx = this.touchRect.left - this.selectedBlock.rectF.left;
                    float dy = this.touchRect.top - this.selectedBlock.rectF.top;
                    this.tapHandled = false;
                    int index = this.pageIndex;
                    postTask(new MoveTextTask(this, index, blockIndex, dx, dy));
                }
            } else {
                int blockIndex = this.selectedBlock.index;
                // touchRect itself is passed as the new bounds, not a copy.
                RectF targetRect = this.touchRect;
                this.tapHandled = false;
                int index = this.pageIndex;
                postTask(new AdjustTextBlockTask(this, index, blockIndex, targetRect));
            }
            this.blockTouched = false;
            this.rightHandleTouched = false;
            this.leftHandleTouched = false;
        }
        // The shared rect edit state goes back to -1 on every side, as it does on touch down.
        RectEditState state = RectEditState.Holder.instance;
        state.bottom = -1.0F;
        state.right = -1.0F;
        state.top = -1.0F;
        state.left = -1.0F;
        this.touchConsumed = false;
        this.imageTouched = false;
    }

    /**
     * Starts a text selection between two char rects. Until the core's rects arrive, selectedRects
     * holds only the given contentRect (a parameter here, not the field). updateSelectionView
     * snaps the char rects to that rect's edges, and then updateSelectionRange asks the core for
     * the real selection.
     */
    public final void startSelect(RectF firstRect, RectF targetRect, RectF contentRect) {
        this.selectionPending = true;
        resetRects();
        setMode(EditMode.SELECT_TEXT);
        this.pageView.selectionStarted = true;
        this.selectedRects.clear();
        this.selectedRects.add(contentRect);
        this.selectStartRect.set(firstRect.left, firstRect.top, firstRect.right, firstRect.bottom);
        this.selectEndRect.set(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
        this.selectStartBounds.setEmpty();
        this.selectEndBounds.setEmpty();
        updateSelectionView();
        updateSelectionRange();
    }

    /**
     * Handles a tap in order. A tap on the caret toggles its menu, and a tap outside the block in
     * ADD_TEXT exits. Otherwise the tap picks or focuses a text block, starts a new block in
     * ADD_TEXT, or picks an image. If nothing is hit, editing falls back to NONE.
     */
    public final void handleTap(MotionEvent event, EditMode tapMode) {
        if (SystemClock.elapsedRealtime() - this.lastTouchTime < 600L) {
            return;
        }
        boolean imageHit = true;
        if (this.mode == EditMode.EDIT_TEXT || this.mode == EditMode.ADD_TEXT) {
            float editorScale = this.pageView.getEditorScale();
            float touchX = (event.getX() - this.pageView.getLeft()) / editorScale;
            float touchY = (event.getY() - this.pageView.getTop()) / editorScale;
            float cursorWidth = this.editRect.width();
            // The caret's hit area is widened by its own width on each side: editRect 94 to 106
            // accepts taps from 82 to 118, and the handle area accepts them too.
            RectF cursorHitRect = new RectF(this.editRect.left - cursorWidth, this.editRect.top,
                    this.editRect.right + cursorWidth, this.editRect.bottom);
            float handleLeft = this.editRect.centerX() - ((this.handleRadius * 1.5f) / editorScale);
            float handleTop = this.editRect.bottom + (this.handleOffset / editorScale);
            float handleRight = this.editRect.centerX() + (((this.handleRadius / 2.0f) * 3.0f) / editorScale);
            float handleBottom = this.editRect.bottom + (this.handleOffset / editorScale) + ((this.handleLength * 1.5f) / editorScale);
            RectF hitRect = new RectF(handleLeft, handleTop, handleRight, handleBottom);
            if (cursorHitRect.contains(touchX, touchY) || hitRect.contains(touchX, touchY)) {
                this.pageView.cursorResetTime = System.currentTimeMillis();
                this.pageView.cursorTapTime = System.currentTimeMillis();
                boolean menuShowing = this.pageView.cursorMenuShowing;
                this.pageView.cursorMenuShowing = !menuShowing;
                // Only turning the menu on marks it as requested.
                if (!menuShowing) {
                    this.pageView.cursorMenuRequested = true;
                }
                this.pageView.refreshEditorPopup();
                return;
            }
        }
        if (tapMode == EditMode.ADD_TEXT && this.selectedBlock != null) {
            float scale = this.pageView.getEditorScale();
            if (!this.selectedBlock.rectF.contains(
                    (event.getX() - this.pageView.getLeft()) / scale,
                    (event.getY() - this.pageView.getTop()) / scale)) {
                exitEditing();
                return;
            }
        }
        boolean imageSelected = false;
        this.touchConsumed = false;
        this.imageTouched = false;
        ImageAdjuster.Holder.instance.reset();
        List<BlockEntity> blocks = this.textBlocks;
        boolean hit;
        if (blocks != null) {
            float scale = this.pageView.getEditorScale();
            float touchX = (event.getX() - this.pageView.getLeft()) / scale;
            float touchY = (event.getY() - this.pageView.getTop()) / scale;
            BlockEntity current = this.selectedBlock;
            boolean newlySelected;
            selection:
            {
                handled:
                {
                    // Without a selected block, or on a tap outside it, only EDIT_TEXT and
                    // ADD_TEXT tap modes look for another block; empty blocks are never picked by
                    // a tap.
                    if (current == null || !this.selectedBlock.rectF.contains(touchX, touchY)) {
                        if (tapMode == EditMode.EDIT_TEXT || tapMode == EditMode.ADD_TEXT) {
                            this.touchedBlocks.clear();
                            for (BlockEntity entity : blocks) {
                                entity.selected = false;
                                if (!entity.emptyBlock && entity.rectF.contains(touchX, touchY)) {
                                    this.touchedBlocks.add(entity);
                                }
                            }
                            // The smallest block under the touch wins.
                            BlockEntity smallest = null;
                            for (BlockEntity entity : this.touchedBlocks) {
                                // The comparison is strict, so of two blocks with equal area, the
                                // one earlier in the list stays.
                                if (smallest != null && !(entity.rectF.height() * entity.rectF.width()
                                        < smallest.rectF.height() * smallest.rectF.width())) {
                                    continue;
                                }
                                smallest = entity;
                            }
                            if (smallest != null) {
                                if (this.autoSelectEnabled && !smallest.vertical) {
                                    smallest.selected = true;
                                    // A first selection leaves newlySelected false. Only switching
                                    // from one block to another sets it, tells the listener the
                                    // old block was deselected, and closes the keyboard below.
                                    if (this.selectedBlock == null) {
                                        selectBlock(smallest, true);
                                        break handled;
                                    }
                                    if (this.listener != null) this.listener.onBlockDeselected();
                                    this.selectedBlock.selected = false;
                                    selectBlock(smallest, true);
                                    hit = true;
                                } else {
                                    if (this.listener != null) this.listener.onBlockTapped();
                                    hit = false;
                                }
                            } else {
                                hit = false;
                            }
                        } else {
                            hit = false;
                        }
                        newlySelected = hit;
                        break selection;
                    }
                    // A tap inside the selected block in EDIT_TEXT or SELECT_TEXT places the caret
                    // when it is on one of the block's lines, and otherwise focuses input, which
                    // falls back to the last char. In ADJUST_TEXT_BLOCK or ADD_TEXT it focuses
                    // input; in other modes it changes nothing, though it still counts as a hit.
                    if (this.mode != EditMode.ADJUST_TEXT_BLOCK && this.mode != EditMode.ADD_TEXT) {
                        if ((this.mode == EditMode.EDIT_TEXT || this.mode == EditMode.SELECT_TEXT)
                                && !this.selectedBlock.emptyBlock) {
                            boolean onSelectedLine = false;
                            for (RectF lineRect : this.blockRects) {
                                if (lineRect.contains(touchX, touchY)) {
                                    onSelectedLine = true;
                                    break;
                                }
                            }
                            if (!onSelectedLine) {
                                focusInput(this.pageIndex, touchX, touchY, true, false);
                                break handled;
                            }
                            int index = this.pageIndex;
                            BlockEntity block = this.selectedBlock;
                            RectF cursorRect = new RectF(this.editRect);
                            postTask(new LocateCursorTask(this, index, block, touchX, touchY, cursorRect));
                        }
                    } else {
                        focusInput(this.pageIndex, touchX, touchY, true, false);
                    }
                }
                hit = true;
                newlySelected = false;
            }
            this.tapHandled = hit;
            if (hit) {
                // A hit moves to ADJUST_TEXT_BLOCK after a switch of block or from NONE,
                // ADJUST_IMAGE or ADD_TEXT. EDIT_TEXT and SELECT_TEXT stay as they are.
                if (newlySelected || this.mode == EditMode.NONE || this.mode == EditMode.ADJUST_IMAGE
                        || this.mode == EditMode.ADD_TEXT) {
                    if (newlySelected) {
                        EditorView editorView = this.pageView.getEditorView();
                        if (editorView != null) {
                            editorView.finishComposing();
                            editorView.hideSoftInput();
                        }
                    }
                    setMode(EditMode.ADJUST_TEXT_BLOCK);
                }
                if (this.mode == EditMode.ADJUST_TEXT_BLOCK) {
                    this.pageView.blockAdjustStarted = true;
                }
            }
        } else {
            hit = false;
        }
        // In ADD_TEXT with nothing hit and nothing selected, a new block is made at the tap. The
        // task gets the point both in page units and in raw event coordinates.
        if (!hit && tapMode == EditMode.ADD_TEXT && this.selectedBlock == null) {
            setMode(EditMode.ADD_TEXT);
            float touchX = (event.getX() - this.pageView.getLeft()) / this.pageView.getEditorScale();
            float touchY = (event.getY() - this.pageView.getTop()) / this.pageView.getEditorScale();
            int index = this.pageIndex;
            postTask(new MakeFormBlockTask(this, index, touchX, touchY, event.getX(), event.getY()));
            this.pageView.redrawEditor();
            return;
        }
        List<ImageBlockEntity> images = this.imageItems;
        if (!hit && images != null && tapMode == EditMode.ADJUST_IMAGE) {
            float scale = this.pageView.getEditorScale();
            float touchX = (event.getX() - this.pageView.getLeft()) / scale;
            float touchY = (event.getY() - this.pageView.getTop()) / scale;
            ArrayList<ImageBlockEntity> hitCandidates = new ArrayList<>();
            for (ImageBlockEntity entity : images) {
                entity.selected = false;
                if (entity.rectF.contains(touchX, touchY)) {
                    hitCandidates.add(entity);
                }
            }
            if (!hitCandidates.isEmpty()) {
                // Smallest image wins; on a tie the one drawn last.
                float smallestArea = Float.MAX_VALUE;
                int topIndex = -1;
                ImageBlockEntity target = null;
                for (ImageBlockEntity entity : hitCandidates) {
                    float area = entity.rectF.height() * entity.rectF.width();
                    int index = images.indexOf(entity);
                    if (!(area < smallestArea) && (area != smallestArea || index <= topIndex)) {
                        continue;
                    }
                    target = entity;
                    topIndex = index;
                    smallestArea = area;
                }
                if (target != null) {
                    target.selected = true;
                    if (this.selectedImage != null && this.selectedImage != target) {
                        this.selectedImage.selected = false;
                        selectImage(target);
                        this.pageView.imageSelected = true;
                    } else if (this.selectedImage == null) {
                        selectImage(target);
                        this.pageView.imageSelected = true;
                    }
                } else {
                    imageHit = false;
                }
            } else {
                imageHit = false;
            }
            this.tapHandled = imageHit;
            if (imageHit) {
                setMode(EditMode.ADJUST_IMAGE);
            }
            imageSelected = imageHit;
        }
        // Nothing was hit, so the mode, the view's editing target and both selections are cleared.
        if (!hit && !imageSelected) {
            setMode(EditMode.NONE);
            this.pageView.setEditingTarget(-1, -1, -1);
            clearEditState();
            clearImageState();
        }
        this.pageView.redrawEditor();
    }

    /**
     * Records what a touch landed on, in priority order: the caret handle, a selection handle, the
     * selected block or its grab squares, then the selected image or its eight resize areas.
     * touchConsumed is true if any of them was hit. All touch flags and the rect edit state are
     * reset first.
     */
    public final void onTouchDown(MotionEvent event) {
        this.draggingEndHandle = false;
        this.draggingStartHandle = false;
        this.blockTouched = false;
        this.editTextTouched = false;
        this.rightHandleTouched = false;
        this.leftHandleTouched = false;
        RectEditState state = RectEditState.Holder.instance;
        state.bottom = -1.0F;
        state.right = -1.0F;
        state.top = -1.0F;
        state.left = -1.0F;
        if (this.mode == EditMode.EDIT_TEXT) {
            float editorScale = this.pageView.getEditorScale();
            this.editTextTouched = this.editHandleRect.contains((event.getX() - this.pageView.getLeft()) / editorScale,
                    (event.getY() - this.pageView.getTop()) / editorScale);
            if (this.editTextTouched) this.dragRect.setEmpty();
        }
        if (this.editTextTouched) {
            this.touchConsumed = true;
            return;
        }
        if (this.mode == EditMode.SELECT_TEXT) {
            // The selection handle hit rects are in view pixels, so the offset is not divided by
            // the scale.
            this.draggingStartHandle = this.startHandleHitRect.contains(event.getX() - this.pageView.getLeft(),
                    event.getY() - this.pageView.getTop());
            this.draggingEndHandle = this.endHandleHitRect.contains(event.getX() - this.pageView.getLeft(),
                    event.getY() - this.pageView.getTop());
            if (this.draggingStartHandle || this.draggingEndHandle) {
                this.selectStartBounds.set(this.selectStartRect);
                this.selectEndBounds.set(this.selectEndRect);
                this.touchConsumed = true;
                return;
            }
        }
        if ((this.mode == EditMode.ADJUST_TEXT_BLOCK || this.mode == EditMode.EDIT_TEXT
                || this.mode == EditMode.SELECT_TEXT || this.mode == EditMode.ADD_TEXT) && this.selectedBlock != null) {
            float editorScale = this.pageView.getEditorScale();
            float touchX = (event.getX() - this.pageView.getLeft()) / editorScale;
            float touchY = (event.getY() - this.pageView.getTop()) / editorScale;
            if (this.selectedBlock != null) {
                // grabScale is min(3/scale, 1). With touchPadding 30, a scale of 2 gives squares
                // of half-side 30 units (60 pixels), while a scale of 6 gives 15 units, which is
                // still 90 pixels.
                float grabScale = Math.min(3.0F / this.pageView.getEditorScale(), 1.0F);
                RectF blockRect = this.selectedBlock.rectF;
                this.startGrabRect.set(blockRect.left - this.touchPadding * grabScale,
                        blockRect.centerY() - this.touchPadding * grabScale,
                        this.touchPadding * grabScale + blockRect.left,
                        this.touchPadding * grabScale + blockRect.centerY());
                this.endGrabRect.set(blockRect.right - this.touchPadding * grabScale,
                        blockRect.centerY() - this.touchPadding * grabScale,
                        this.touchPadding * grabScale + blockRect.right,
                        this.touchPadding * grabScale + blockRect.centerY());
            }
            boolean emptyBlock = this.selectedBlock.emptyBlock;
            this.leftHandleTouched = !emptyBlock && this.startGrabRect.contains(touchX, touchY);
            this.rightHandleTouched = !emptyBlock && this.endGrabRect.contains(touchX, touchY);
            // In SELECT_TEXT only the grab squares count, because taps on the body are used for
            // placing the caret.
            if (this.mode == EditMode.SELECT_TEXT) {
                this.blockTouched = this.leftHandleTouched || this.rightHandleTouched;
            } else if (this.mode != EditMode.EDIT_TEXT && this.mode != EditMode.ADD_TEXT) {
                this.blockTouched = this.selectedBlock.rectF.contains(touchX, touchY)
                        || this.leftHandleTouched || this.rightHandleTouched;
            } else {
                this.blockTouched = this.selectedBlock.rectF.contains(touchX, touchY)
                        || this.leftHandleTouched || this.rightHandleTouched;
            }
        }
        if (this.mode == EditMode.ADJUST_IMAGE && this.selectedImage != null) {
            float editorScale = this.pageView.getEditorScale();
            float sourceScale = this.pageView.getEditorSourceScale();
            ImageAdjuster adjuster = ImageAdjuster.Holder.instance;
            float touchX = (event.getX() - this.pageView.getLeft()) / editorScale;
            float touchY = (event.getY() - this.pageView.getTop()) / editorScale;
            RectF imageRect = this.selectedImage.rectF;
            // For example, a gap of 2 units gives half-sides of 6 and a minimum side of 24. An
            // image only 16 wide then gets handle areas 4 units to each side of its edges.
            float gap = this.handleGap / sourceScale;
            if (imageRect == null) {
                adjuster.reset();
            } else {
                // Handle hit areas shrink to a quarter of small images.
                float halfHeight = gap * 3.0F;
                float minSide = halfHeight * 4.0F;
                float halfWidth;
                if (imageRect.width() < minSide) {
                    halfWidth = imageRect.width() / 4.0F;
                } else {
                    halfWidth = halfHeight;
                }
                if (imageRect.height() < minSide) {
                    halfHeight = imageRect.height() / 4.0F;
                }
                adjuster.topLeftRect.set(imageRect.left - halfWidth, imageRect.top - halfHeight,
                        imageRect.left + halfWidth, imageRect.top + halfHeight);
                adjuster.topRect.set(imageRect.centerX() - halfWidth, imageRect.top - halfHeight,
                        imageRect.centerX() + halfWidth, imageRect.top + halfHeight);
                adjuster.topRightRect.set(imageRect.right - halfWidth, imageRect.top - halfHeight,
                        imageRect.right + halfWidth, imageRect.top + halfHeight);
                adjuster.rightRect.set(imageRect.right - halfWidth, imageRect.centerY() - halfHeight,
                        imageRect.right + halfWidth, imageRect.centerY() + halfHeight);
                adjuster.bottomRightRect.set(imageRect.right - halfWidth, imageRect.bottom - halfHeight,
                        imageRect.right + halfWidth, imageRect.bottom + halfHeight);
                adjuster.bottomRect.set(imageRect.centerX() - halfWidth, imageRect.bottom - halfHeight,
                        imageRect.centerX() + halfWidth, imageRect.bottom + halfHeight);
                adjuster.bottomLeftRect.set(imageRect.left - halfWidth, imageRect.bottom - halfHeight,
                        imageRect.left + halfWidth, imageRect.bottom + halfHeight);
                adjuster.leftRect.set(imageRect.left - halfWidth, imageRect.centerY() - halfHeight,
                        imageRect.left + halfWidth, imageRect.centerY() + halfHeight);
                adjuster.topLeftTouched = adjuster.topLeftRect.contains(touchX, touchY);
                adjuster.topTouched = adjuster.topRect.contains(touchX, touchY);
                adjuster.topRightTouched = adjuster.topRightRect.contains(touchX, touchY);
                adjuster.rightTouched = adjuster.rightRect.contains(touchX, touchY);
                adjuster.bottomRightTouched = adjuster.bottomRightRect.contains(touchX, touchY);
                adjuster.bottomTouched = adjuster.bottomRect.contains(touchX, touchY);
                adjuster.bottomLeftTouched = adjuster.bottomLeftRect.contains(touchX, touchY);
                adjuster.leftTouched = adjuster.leftRect.contains(touchX, touchY);
                // The image body counts as touched too, which lets onTouchUp move the image when
                // no handle was hit.
                adjuster.touched = imageRect.contains(touchX, touchY) || adjuster.topLeftTouched
                        || adjuster.topTouched || adjuster.topRightTouched || adjuster.rightTouched
                        || adjuster.bottomRightTouched || adjuster.bottomTouched || adjuster.bottomLeftTouched
                        || adjuster.leftTouched;
            }
            this.imageTouched = adjuster.touched;
        } else {
            this.imageTouched = false;
        }
        this.touchConsumed = this.editTextTouched || this.blockTouched || this.draggingStartHandle
                || this.draggingEndHandle || ImageAdjuster.Holder.instance.touched || this.imageTouched;
    }

    /**
     * Applies fontInfo through the core, and later reports it to the callback. The page is
     * captured when called, and the task does nothing if the page or the EDIT_TEXT mode has
     * changed or if fontInfo is no longer helper.fontInfo.
     */
    public final void applyFont(final SelectionCallback callback, final ZjPDFCore.FontInfo fontInfo) {
        final int index = this.pageIndex;
        postTask(new TimedTask() {
            @Override
            public final int getPriority() {
                return 80;
            }

            @Override
            public final void run() {
                PdfTextEditorHelper helper = PdfTextEditorHelper.this;
                if (helper.core != null && index == helper.pageIndex && isPageIndexValid(helper, index)
                        && helper.mode == EditMode.EDIT_TEXT) {
                    if (fontInfo != null && fontInfo == helper.fontInfo) {
                        helper.core.editorSetFont(fontInfo);
                        helper.handler.post(() -> helper.notifyFontInfo(callback));
                    }
                }
            }
        });
    }

    /**
     * Empties the caret and handle rects and hides the cursor; the selection rects are left to
     * clearRects.
     */
    public final void resetRects() {
        this.editRect.setEmpty();
        this.contentRect.setEmpty();
        this.tempRect.setEmpty();
        this.fontRect.setEmpty();
        this.editHandleRect.setEmpty();
        this.handleRect.setEmpty();
        this.dragRect.setEmpty();
        this.pageView.cursorVisible = false;
        this.pageView.cursorBlinking = false;
    }

    /**
     * Detaches from the page. Handler posts are removed last, so queued UI updates from earlier
     * tasks never run; the tasks built here also drop their work once pageIndex is -1.
     */
    public final void reset() {
        this.pageIndex = -1;
        this.mode = EditMode.NONE;
        this.imageTouched = false;
        this.touchConsumed = false;
        clearSelectionState();
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets both lists to null rather than empty, so getLoadedContent reports the page as not
     * loaded until setBlocks supplies a list.
     */
    public final void clearSelectionState() {
        this.textBlocks = null;
        clearEditState();
        this.imageItems = null;
        clearImageState();
        resetRects();
        clearRects();
    }

    /**
     * Drops the selected block, its touch and grab rects, and the caret and selection rects, and
     * clears the view's text selection.
     */
    public final void clearEditState() {
        if (this.selectedBlock != null) {
            this.selectedBlock.selected = false;
        }
        this.selectedBlock = null;
        this.touchRect.setEmpty();
        this.startGrabRect.setEmpty();
        this.endGrabRect.setEmpty();
        resetRects();
        clearRects();
        invalidateEditor();
    }

    public final void clearImageState() {
        if (this.selectedImage != null) {
            this.selectedImage.selected = false;
        }
        this.selectedImage = null;
        this.imageTouched = false;
        this.pageView.clearImageSelection();
    }

    public final void clearRects() {
        this.selectedRects.clear();
        this.startHandleRect.setEmpty();
        this.startHandleHitRect.setEmpty();
        this.endHandleRect.setEmpty();
        this.endHandleHitRect.setEmpty();
        this.selectStartRect.setEmpty();
        this.selectEndRect.setEmpty();
        this.selectStartBounds.setEmpty();
        this.selectEndBounds.setEmpty();
    }

    /**
     * Re-reads a block's box from the core: originRectF keeps the raw box, and rectF gets a
     * widened copy. For example, a box from 100 to 130 with a minWidth of 80 is widened to a right
     * edge of 180, and a maxWidth of 150 caps it at 150. maxWidth is compared with the right
     * coordinate, not with the width.
     */
    public final void refreshBlockRect(int blockIndex, SelectionCallback callback) {
        List<BlockEntity> blocks = this.textBlocks;
        if (blocks != null && !blocks.isEmpty()) {
            BlockEntity blockEntity = findBlock(blocks, blockIndex);
            if (blockEntity != null) {
                RectF editBox = this.core.editorGetBlockBox(this.pageIndex, blockIndex);
                if (editBox != null) {
                    blockEntity.originRectF.set(editBox);
                    RectF rectF = blockEntity.rectF;
                    RectF widened = new RectF(editBox);
                    // Narrow blocks are widened to the minimum width, but not past the maximum.
                    float minWidth = blockEntity.minWidth;
                    if (widened.width() < minWidth) {
                        widened.right = widened.left + minWidth;
                        float maxWidth = blockEntity.maxWidth;
                        if (widened.right > maxWidth) {
                            widened.right = maxWidth;
                        }
                    }
                    rectF.set(widened);
                } else {
                    // A block without a box is emptied, but the page is still redrawn.
                    blockEntity.rectF.setEmpty();
                }
                // The posted rect is the block's own rectF, so showBlockBox only redraws.
                this.handler.post(() -> showBlockBox(blockEntity, blockEntity.rectF));
            }
        }
    }

    /**
     * Returns the first block with that index, skipping null entries; returns null if there is
     * none.
     */
    private static BlockEntity findBlock(List<BlockEntity> blocks, int blockIndex) {
        for (BlockEntity candidate : blocks) {
            if (candidate != null && candidate.index == blockIndex) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Rotates the selected image about its centre. A fresh matrix is passed to setMatrixValue,
     * rotated, and sent with the rotate flag true, and the listener hears of it at once, before
     * the task runs.
     */
    public final void rotateImage(float degrees) {
        ImageBlockEntity image = this.selectedImage;
        if (image == null) {
            return;
        }
        Log.d("TextEditorHelper", "rotateImage start degrees=" + degrees
                + ", page=" + this.pageIndex + ", rect="
                + (image.rectF != null ? image.rectF.toString() : "null"));
        Matrix matrix = new Matrix();
        image.annotation.setMatrixValue(matrix);
        matrix.postRotate(degrees, image.rectF.centerX(), image.rectF.centerY());
        int index = this.pageIndex;
        Annotation annotation = image.annotation;
        postTask(new AdjustImageTask(this, index, matrix, annotation, true));
        if (this.listener != null) this.listener.onImageRotated();
    }

    /**
     * Makes blockEntity the selected block. Any image selection and all caret and selection rects
     * are dropped first. The grab squares are sized as on touch down, and the core is asked to
     * select the block. With showMenu, the listener gets the block's bounds in view pixels and its
     * alignment.
     */
    public final void selectBlock(BlockEntity blockEntity, boolean showMenu) {
        this.selectionPending = true;
        ErrorLogger.clear();
        if (this.listener != null) this.listener.onTargetSelected();
        clearImageState();
        resetRects();
        clearRects();
        this.selectedBlock = blockEntity;
        this.touchRect.setEmpty();
        float grabScale = Math.min(3.0F / this.pageView.getEditorScale(), 1.0F);
        RectF rectF = blockEntity.rectF;
        this.startGrabRect.set(rectF.left - this.touchPadding * grabScale,
                rectF.centerY() - this.touchPadding * grabScale,
                this.touchPadding * grabScale + rectF.left,
                this.touchPadding * grabScale + rectF.centerY());
        this.endGrabRect.set(rectF.right - this.touchPadding * grabScale,
                rectF.centerY() - this.touchPadding * grabScale,
                this.touchPadding * grabScale + rectF.right,
                this.touchPadding * grabScale + rectF.centerY());
        int index = this.pageIndex;
        postTask(new SelectBlockTask(this, index, blockEntity, false, null));
        this.pageView.redrawEditor();
        this.pageView.refreshEditorPopup();
        if (showMenu) {
            RectF blockRect = blockEntity.rectF;
            int blockAlign = blockEntity.blockAlign;
            if (this.listener != null) {
                float editorScale = this.pageView.getEditorScale();
                this.listener.onBlockSelected(new RectF(blockRect.left * editorScale, blockRect.top * editorScale,
                        blockRect.right * editorScale, blockRect.bottom * editorScale), blockAlign);
            }
        }
    }

    /**
     * Selects an image after dropping any text selection, then reports its bounds in view pixels.
     */
    public final void selectImage(ImageBlockEntity imageBlockEntity) {
        ErrorLogger.clear();
        if (this.listener != null) this.listener.onTargetSelected();
        clearEditState();
        this.selectedImage = imageBlockEntity;
        this.pageView.redrawEditor();
        RectF rectF = imageBlockEntity.rectF;
        if (this.listener != null) {
            float scale = this.pageView.getEditorScale();
            this.listener.onImageSelected(new RectF(rectF.left * scale, rectF.top * scale,
                    rectF.right * scale, rectF.bottom * scale));
        }
    }

    /**
     * Runs only with a selected block, a non-empty selection and both char rects set. The view's
     * handles are updated right away. The task reads the char rects' centres when it runs, not
     * when it is posted, so a later handle move is already included.
     */
    public final void updateSelectionRange() {
        if (this.selectedBlock != null && !this.selectedRects.isEmpty()
                && !this.selectStartRect.isEmpty() && !this.selectEndRect.isEmpty()) {
            this.pageView.setSelectionHandles(this.selectStartRect, this.selectEndRect);
            final int index = this.pageIndex;
            final BlockEntity block = this.selectedBlock;
            postTask(new TimedTask() {
                @Override
                public final int getPriority() {
                    return 80;
                }

                @Override
                public final void run() {
                    PdfTextEditorHelper helper = PdfTextEditorHelper.this;
                    if (helper.core != null && index == helper.pageIndex && isPageIndexValid(helper, index)
                            && helper.mode == EditMode.SELECT_TEXT) {
                        if (block != null) {
                            RectF[] rects = helper.core.editorSelect(index, block.index,
                                    helper.selectStartRect.centerX(), helper.selectStartRect.centerY(),
                                    helper.selectEndRect.centerX(), helper.selectEndRect.centerY());
                            ZjPDFCore.SelectInfo info = helper.core.editorGetSelectInfo();
                            if (info != null) {
                                helper.handler.post(() -> {
                                    helper.selectInfo = info;
                                    helper.notifySelectInfo(null);
                                });
                            }
                            if (rects != null && rects.length > 0) {
                                helper.handler.post(() -> helper.setSelectionRects(rects));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts the style change for the selected text with the page, block and info given by the
     * caller.
     */
    public final void setSelectTextStyle(int index, BlockEntity block, SelectionCallback callback,
                                         ZjPDFCore.SelectInfo info) {
        postTask(new SetSelectTextStyleTask(this, index, block, info, callback));
    }

    /**
     * Switching to another page clears all state, then posts the tasks that load its text blocks
     * and image annotations; asking for the same page again does nothing.
     */
    public final void setPage(int index) {
        if (this.pageIndex == index) {
            return;
        }
        this.pageIndex = index;
        clearSelectionState();
        postTask(new InitTextEditTask(this, index));
        postTask(new FetchImageAnnotationsTask(this, index));
        this.pageView.invalidate();
    }

    /**
     * Posts the style change for a whole block with the page, block and info given by the caller.
     */
    public final void setEditTextStyle(int index, BlockEntity block, SelectionCallback callback,
                                       ZjPDFCore.SelectInfo info) {
        postTask(new ChangeBlockStyleTask(this, index, block, info, callback));
    }

    /**
     * Places the end handle in view pixels at the char's right edge. Its centre sits at
     * bottom*scale + handleOffset + handleStroke. For example, a bottom of 100 at scale 2 with an
     * offset of -24 and a stroke of 8 gives y 184, a drawn square of ±8 and a hit square of ±12.
     */
    public final void updateEndHandle(float scale, RectF handleRect) {
        float centerX = handleRect.right * scale;
        float handleTop = handleRect.bottom * scale + 0 + this.handleOffset + this.handleStroke;
        this.endHandleRect.set(centerX - this.handleStroke, handleTop - this.handleStroke,
                centerX + this.handleStroke, this.handleStroke + handleTop);
        this.endHandleHitRect.set(centerX - this.handleStroke * 1.5F, handleTop - this.handleStroke * 1.5F,
                this.handleStroke * 1.5F + centerX, this.handleStroke * 1.5F + handleTop);
    }

    /**
     * The same placement as updateEndHandle, anchored at the char's left edge.
     */
    public final void updateStartHandle(float scale, RectF handleRect) {
        float centerX = handleRect.left * scale;
        float handleTop = handleRect.bottom * scale + 0 + this.handleOffset + this.handleStroke;
        this.startHandleRect.set(centerX - this.handleStroke, handleTop - this.handleStroke,
                centerX + this.handleStroke, this.handleStroke + handleTop);
        this.startHandleHitRect.set(centerX - this.handleStroke * 1.5F, handleTop - this.handleStroke * 1.5F,
                this.handleStroke * 1.5F + centerX, this.handleStroke * 1.5F + handleTop);
    }

    /**
     * Records the previous mode, sets the editing flag, and then points the view at what is being
     * edited. That is the block for ADJUST_TEXT_BLOCK or for entering EDIT_TEXT from NONE, and the
     * image for ADJUST_IMAGE, both only with a page set. The listener hears every change except
     * NONE to NONE.
     */
    public final void setMode(EditMode nextMode) {
        this.previousMode = this.mode;
        this.mode = nextMode;
        this.editing = nextMode != EditMode.NONE;
        if ((nextMode == EditMode.ADJUST_TEXT_BLOCK || this.previousMode == EditMode.NONE && nextMode == EditMode.EDIT_TEXT)
                && this.selectedBlock != null && this.pageIndex >= 0) {
            this.pageView.setEditingTarget(this.pageIndex, this.selectedBlock.index, -1);
        }
        if (nextMode == EditMode.ADJUST_IMAGE && this.selectedImage != null && this.pageIndex >= 0) {
            this.pageView.setEditingTarget(this.pageIndex, -1, this.selectedImage.annotation.getImgIndex());
        }
        if (nextMode == EditMode.EDIT_TEXT) {
            this.pageView.setCursorRect(this.editRect);
        }
        if (nextMode == EditMode.SELECT_TEXT) {
            this.pageView.setShowingEditorPop(false);
        }
        if (this.previousMode != EditMode.NONE || nextMode != EditMode.NONE) {
            if (this.listener != null) this.listener.onModeChanged(nextMode);
        }
    }

    /**
     * Clamps visibleRect inside the page view. isEditMode says the rect is in page units, which
     * are scaled to pixels for the checks. If a measured size is 0, that side is not clamped. If
     * clamping passes the opposite edge, that edge is put one unit inside; with a width of 800 at
     * scale 2, a rect from 450 to 500 becomes 399 to 400.
     */
    public final void clampRect(boolean isEditMode) {
        RectF rectF = this.visibleRect;
        if (rectF.left < 0.0f) rectF.left = 0.0f;
        if (rectF.top < 0.0f) rectF.top = 0.0f;
        float editorScale;
        if (isEditMode) {
            editorScale = this.pageView.getEditorScale();
        } else {
            editorScale = 1.0f;
        }
        if (rectF.right * editorScale > this.pageView.getMeasuredWidth() && this.pageView.getMeasuredWidth() > 0) {
            rectF.right = this.pageView.getMeasuredWidth() / editorScale;
            if (rectF.left > rectF.right) rectF.left = rectF.right - 1.0f;
        }
        if (rectF.bottom * editorScale > this.pageView.getMeasuredHeight() && this.pageView.getMeasuredHeight() > 0) {
            rectF.bottom = this.pageView.getMeasuredHeight() / editorScale;
            if (rectF.top > rectF.bottom) rectF.top = rectF.bottom - 1.0f;
        }
    }

    /**
     * Picks the rect that must stay visible for the current mode: the caret, the selection end, or
     * in block mode the adjusted block. It clamps that rect and scrolls to it, and scrolls nowhere
     * if none applies.
     */
    public final void updateClipRect(boolean isBlockMode) {
        this.visibleRect.setEmpty();
        if (this.mode == EditMode.EDIT_TEXT && !this.editRect.isEmpty()) {
            this.visibleRect.set(this.editRect);
        } else if (this.mode == EditMode.SELECT_TEXT && !this.selectEndRect.isEmpty()) {
            this.visibleRect.set(this.selectEndRect);
        } else if (isBlockMode && this.mode == EditMode.ADJUST_TEXT_BLOCK && this.selectedBlock != null) {
            this.visibleRect.set(this.selectedBlock.rectF);
        }
        if (!this.visibleRect.isEmpty()) {
            clampRect(true);
            this.pageView.scrollToRect(this.visibleRect);
        }
    }

    /**
     * Snaps the start char rect to the first line's left edge and the end char rect to the last
     * line's right edge, keeping their widths. The handles are always recomputed, even when the
     * snapping is skipped.
     */
    public final void updateSelectionView() {
        if (this.selectedBlock != null && !this.selectedRects.isEmpty()
                && !this.selectStartRect.isEmpty() && !this.selectEndRect.isEmpty()
                && this.mode == EditMode.SELECT_TEXT) {
            RectF topRect = this.selectedRects.get(0);
            RectF bottomRect = this.selectedRects.get(this.selectedRects.size() - 1);
            float startWidth = this.selectStartRect.width();
            this.selectStartRect.set(topRect.left, topRect.top, startWidth + topRect.left, topRect.bottom);
            float endWidth = this.selectEndRect.width();
            this.selectEndRect.set(bottomRect.right - endWidth, bottomRect.top, bottomRect.right, bottomRect.bottom);
        }
        float scale = this.pageView.getEditorScale();
        updateStartHandle(scale, this.selectStartRect);
        updateEndHandle(scale, this.selectEndRect);
    }

    /**
     * Clears the text selection the page view keeps.
     */
    public final void invalidateEditor() {
        this.pageView.clearTextSelection();
    }

    /**
     * Reports rangeSelectInfo only while a block is selected.
     */
    public final void notifyRangeSelectInfo(SelectionCallback callback) {
        if (this.selectedBlock != null && this.rangeSelectInfo != null) {
            if (this.listener != null) {
                this.listener.onSelectInfo(callback, this.rangeSelectInfo);
            }
        }
    }

    /**
     * Reports the current font info only while a block is selected.
     */
    public final void notifyFontInfo(SelectionCallback callback) {
        ZjPDFCore.FontInfo info = this.fontInfo;
        if (this.selectedBlock != null && info != null) {
            if (this.listener != null) {
                this.listener.onFontInfo(callback, info);
            }
        }
    }

    /**
     * Reports selectInfo only while a block is selected.
     */
    public final void notifySelectInfo(SelectionCallback callback) {
        if (this.selectedBlock != null && this.selectInfo != null) {
            if (this.listener != null) {
                this.listener.onSelectInfo(callback, this.selectInfo);
            }
        }
    }

    /**
     * Asks for the selection menu over the selected block's bounds, converted to view pixels; an
     * empty block or selection shows nothing.
     */
    public final void showSelectionPopup() {
        if (this.selectedBlock != null && !this.selectedBlock.rectF.isEmpty() && !this.selectedRects.isEmpty()) {
            RectF menuRect = new RectF(this.selectedBlock.rectF);
            if (this.listener != null) {
                float editorScale = this.pageView.getEditorScale();
                menuRect.left *= editorScale;
                menuRect.top *= editorScale;
                menuRect.right *= editorScale;
                menuRect.bottom *= editorScale;
                this.listener.onShowSelectionMenu(menuRect);
            }
        }
    }

    /**
     * Positions the caret handle in view pixels below contentRect. When contentRect is empty, the
     * previous handleRect is returned unchanged.
     */
    public final RectF getHandleRect(float scale) {
        RectF cursorRect = this.contentRect;
        if (!cursorRect.isEmpty()) {
            this.handleRect.set(cursorRect.centerX() * scale - this.handleRadius,
                    cursorRect.bottom * scale + this.handleOffset,
                    cursorRect.centerX() * scale + this.handleRadius,
                    cursorRect.bottom * scale + this.handleOffset + this.handleLength);
        }
        return this.handleRect;
    }

    /**
     * Captures the selected block and rangeSelectInfo now, so the task can tell whether they
     * changed before it ran.
     */
    public final void locateSelectionChars(final int index, final PointF startPoint, final PointF endPoint) {
        final BlockEntity block = this.selectedBlock;
        final ZjPDFCore.SelectInfo info = this.rangeSelectInfo;
        postTask(new EditorOwner(index, startPoint, endPoint, block, info));
    }

    /**
     * The task that moves a selection handle to the character under a point; the runnables it
     * posts read the editor back from it.
     */
    public final class EditorOwner extends TimedTask {
        public final PdfTextEditorHelper editor = PdfTextEditorHelper.this;
        private final int index;
        private final PointF startPoint;
        private final PointF endPoint;
        private final BlockEntity block;
        private final ZjPDFCore.SelectInfo info;

        EditorOwner(int index, PointF startPoint, PointF endPoint, BlockEntity block, ZjPDFCore.SelectInfo info) {
            this.index = index;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.block = block;
            this.info = info;
        }

        @Override
        public final int getPriority() {
            return 80;
        }

        /**
         * Runs only in SELECT_TEXT on the same page, with the same block and some info. When both
         * points are given, only the rect found for the end point is posted. A missing or empty
         * rect posts a TaskRunnable instead of updating the selection.
         */
        @Override
        public final void run() {
            PdfTextEditorHelper helper = PdfTextEditorHelper.this;
            if (helper.core != null && index == helper.pageIndex && isPageIndexValid(helper, index)
                    && helper.mode == EditMode.SELECT_TEXT) {
                if (block != null && block == helper.selectedBlock && info != null) {
                    if (startPoint == null && endPoint == null) {
                        return;
                    }
                    RectF rect = new RectF();
                    if (startPoint != null) {
                        // The start point is first tried 10% of info.minSize to its left, and the
                        // end point the same distance to its right, with the exact point as the
                        // fallback.
                        rect = helper.core.locateCharFromPoint(index,
                                new PointF(startPoint.x - info.minSize * 0.1F, startPoint.y), block.index);
                        if (rect == null) {
                            rect = helper.core.locateCharFromPoint(index, startPoint, block.index);
                        }
                    }
                    if (endPoint != null) {
                        rect = helper.core.locateCharFromPoint(index,
                                new PointF(info.minSize * 0.1F + endPoint.x, endPoint.y), block.index);
                        if (rect == null) {
                            rect = helper.core.locateCharFromPoint(index, endPoint, block.index);
                        }
                    }
                    if (rect != null && !rect.isEmpty()) {
                        helper.handler.post(new UpdateSelectionRunnable(this, startPoint, rect, endPoint));
                    } else {
                        helper.handler.post(new app.tasks3.TaskRunnable(this, 16));
                    }
                }
            }
        }
    }

    /**
     * Maps the reader's three edit modes; any other reader mode keeps the current mode.
     */
    public final EditMode toEditMode(PDFReaderView.Mode readerMode) {
        if (readerMode == PDFReaderView.Mode.EditText) {
            return EditMode.EDIT_TEXT;
        }
        if (readerMode == PDFReaderView.Mode.EditImage) {
            return EditMode.ADJUST_IMAGE;
        }
        if (readerMode == PDFReaderView.Mode.AddText) {
            return EditMode.ADD_TEXT;
        }
        return this.mode;
    }

    /** The page view's own area in view pixels, which a moved caret is checked against. */
    public final RectF getPageBounds() {
        return new RectF(0.0f, 0.0f, this.pageView.getMeasuredWidth(), this.pageView.getMeasuredHeight());
    }

    /**
     * Returns true when the rect the current mode must show lies in the part of the page view that
     * is on screen. If not, it scrolls through updateClipRect and returns false. Any early return
     * caused by detachment, another parent or no overlap scrolls as well.
     */
    public final boolean isEditorVisible(boolean isBlockMode) {
        if (this.pageView.isAttachedToWindow() && this.pageView.getParent() instanceof PDFReaderView) {
            View editor = (PDFReaderView) this.pageView.getParent();
            int visibleBottom = Math.max(editor.getMeasuredHeight() - this.bottomInset, 0);
            this.parentRect.set(0.0f, 0.0f, editor.getMeasuredWidth(), visibleBottom);
            this.childRect.set(this.pageView.getLeft(), this.pageView.getTop(), this.pageView.getRight(),
                    this.pageView.getBottom());
            if (RectF.intersects(this.parentRect, this.childRect)) {
                // childRect now becomes the page view's on-screen part in its own coordinates. For
                // example, a page view at top -300 starts showing at 300.
                this.childRect.set(0.0f, 0.0f, this.pageView.getMeasuredWidth(), this.pageView.getMeasuredHeight());
                if (this.pageView.getLeft() < 0) this.childRect.left -= (float) this.pageView.getLeft();
                if (this.pageView.getTop() < 0) this.childRect.top -= (float) this.pageView.getTop();
                if (this.pageView.getRight() > editor.getMeasuredWidth()) {
                    this.childRect.right -= (float) (this.pageView.getRight() - editor.getMeasuredWidth());
                }
                if (this.pageView.getBottom() > visibleBottom) {
                    this.childRect.bottom -= (float) (this.pageView.getBottom() - visibleBottom);
                }
                float scale = this.pageView.getEditorScale();
                this.visibleRect.setEmpty();
                if (this.mode == EditMode.EDIT_TEXT && !this.editRect.isEmpty()) {
                    this.visibleRect.set(this.editRect.left * scale, this.editRect.top * scale,
                            this.editRect.right * scale, this.editRect.bottom * scale);
                } else if (this.mode == EditMode.SELECT_TEXT && !this.selectEndRect.isEmpty()) {
                    this.visibleRect.set(this.selectEndRect.left * scale, this.selectEndRect.top * scale,
                            this.selectEndRect.right * scale, this.selectEndRect.bottom * scale);
                } else if (isBlockMode && this.mode == EditMode.ADJUST_TEXT_BLOCK && this.selectedBlock != null) {
                    this.visibleRect.set(this.selectedBlock.rectF.left * scale, this.selectedBlock.rectF.top * scale,
                            this.selectedBlock.rectF.right * scale, this.selectedBlock.rectF.bottom * scale);
                }
                if (!this.visibleRect.isEmpty()) {
                    clampRect(false);
                    // A rect that fits is off screen when childRect does not contain it. A rect
                    // wider or taller than childRect is off screen when its centre is outside
                    // childRect, or, in ADJUST_TEXT_BLOCK, when it does not overlap childRect at
                    // all.
                    if (this.childRect.width() > this.visibleRect.width()
                            && this.childRect.height() > this.visibleRect.height()
                            && !this.childRect.contains(this.visibleRect)
                            || this.childRect.width() < this.visibleRect.width()
                            && (!this.childRect.contains(this.visibleRect.centerX(), this.visibleRect.centerY())
                            && this.mode != EditMode.ADJUST_TEXT_BLOCK
                            || !RectF.intersects(this.childRect, this.visibleRect) && this.mode == EditMode.ADJUST_TEXT_BLOCK)
                            || this.childRect.height() < this.visibleRect.height()
                            && (!this.childRect.contains(this.visibleRect.centerX(), this.visibleRect.centerY())
                            && this.mode != EditMode.ADJUST_TEXT_BLOCK
                            || !RectF.intersects(this.childRect, this.visibleRect) && this.mode == EditMode.ADJUST_TEXT_BLOCK)) {
                        updateClipRect(isBlockMode);
                        return false;
                    }
                }
                return true;
            }
        }
        updateClipRect(isBlockMode);
        return false;
    }

    /**
     * Brings the moved caret into view: when the editor is out of view, visibleRect (page units)
     * is shifted down by offset if its bottom falls below the page, clamped and scrolled to.
     */
    public final void moveCursorTo(int offset) {
        // Returns early when the editor is visible or there is nothing to show. Otherwise
        // isEditorVisible has already reset visibleRect in page units and scrolled, and offset is
        // then added to that page-unit rect.
        if (isEditorVisible(false) || this.visibleRect.isEmpty()) return;
        if (this.visibleRect.bottom * this.pageView.getEditorScale() > this.pageView.getMeasuredHeight()) {
            this.visibleRect.offset(0.0f, offset);
        }
        clampRect(true);
        this.pageView.scrollToRect(this.visibleRect);
    }

    /**
     * Closes any composing text and hands the block to a task that gives it input focus. The task
     * is dropped if the block or page changed. Negative coordinates, or a point with no char,
     * focus the block's last char instead. The listener hears of a start or an update, and the
     * caret rects are then refreshed.
     */
    public final void focusInput(final int index, final float x0, final float y0, final boolean startInput,
                                 final boolean inputFlag) {
        EditorView editorView = this.pageView.getEditorView();
        if (editorView == null) return;
        editorView.finishComposing();
        final BlockEntity block = this.selectedBlock;
        postTask(new TimedTask() {
            @Override
            public final int getPriority() {
                return 94;
            }

            @Override
            public final void run() {
                PdfTextEditorHelper helper = PdfTextEditorHelper.this;
                if (helper.core == null || block == null || block != helper.selectedBlock
                        || helper.pageIndex != index || !isPageIndexValid(helper, index)) {
                    Log.e("TextEditorHelper", "drop inputEditMode");
                    return;
                }
                Log.e("TextEditorHelper", "inputEditMode index:" + block.index);
                if (x0 < 0.0f || y0 < 0.0f
                        || helper.core.locateCharFromPoint(index, new PointF(x0, y0), block.index) == null) {
                    helper.core.editorFocusLastChar(index, block.index);
                    Log.e("TextEditorHelper", "inputEditMode editorFocusLastCha");
                } else {
                    Log.e("TextEditorHelper", "inputEditMode findTouchCursor");
                }
                if (startInput) {
                    if (helper.listener != null) helper.listener.onInputStarted(inputFlag);
                } else if (helper.listener != null) {
                    helper.listener.onInputUpdated();
                }
                updateCursorRects(helper);
            }
        });
    }

    /**
     * True while the current touch is driving any edit: caret or selection handles, the block or
     * its grab squares, or the image.
     */
    public final boolean hasActiveEdit() {
        boolean hasImageEdit = this.imageTouched
                || (this.mode == EditMode.ADJUST_IMAGE && ImageAdjuster.Holder.instance.touched);
        return this.editTextTouched || this.blockTouched || this.draggingStartHandle
                || this.draggingEndHandle || this.leftHandleTouched || this.rightHandleTouched
                || hasImageEdit;
    }

    /**
     * Leaves an empty block being added or edited. The page and block are captured before
     * clearEditState nulls selectedBlock, and the core deletes the block afterwards. Blocks with
     * content are left alone.
     */
    public final void cancelEditing() {
        if (this.selectedBlock != null && this.selectedBlock.emptyBlock
                && (this.mode == EditMode.ADD_TEXT || this.mode == EditMode.EDIT_TEXT)) {
            int index = this.pageIndex;
            BlockEntity block = this.selectedBlock;
            clearEditState();
            this.pageView.invalidate();
            postTask(new DeleteEmptyBlockTask(this, index, block));
        }
    }

    /**
     * Goes back to NONE first, so the listener hears of it. It then deselects every loaded block,
     * clears all selection state and hides the soft keyboard.
     */
    public final void exitEditing() {
        setMode(EditMode.NONE);
        List<BlockEntity> blocks = this.textBlocks;
        if (blocks != null) {
            for (BlockEntity block : blocks) {
                block.selected = false;
            }
        }
        clearEditState();
        clearImageState();
        resetRects();
        clearRects();
        invalidateEditor();
        this.pageView.clearImageSelection();
        EditorView editorView = this.pageView.getEditorView();
        if (editorView != null) {
            editorView.finishComposing();
            editorView.hideSoftInput();
        }
        this.pageView.invalidate();
    }

    /**
     * Hands the task to the core; while there is no core, it is dropped without running.
     */
    public final void postTask(TimedTask task) {
        ZjPDFCore coreRef = this.core;
        if (coreRef != null) {
            coreRef.notifyTask(task);
        }
    }

    /** After an edit changed the page's content, the page is drawn again on the main thread. */
    public static void refreshPageView(PdfTextEditorHelper helper) {
        final PDFPageView view = helper.pageView;
        helper.handler.post(view::refreshPage);
    }

    /** After an edit on page [index], the caret follows the changed text while that page is edited. */
    public static void updateSelection(PdfTextEditorHelper helper, int index) {
        if (helper.core != null && index == helper.pageIndex && helper.mode == EditMode.EDIT_TEXT) {
            // The caret rects are re-read from the core and posted to the main handler.
            updateCursorRects(helper);
        }
    }

    /** The page's image annotations, as the fetch and the image tasks hand them over. */
    public final void setImageBlocks(ArrayList<ImageBlockEntity> blocks) {
        this.imageItems = blocks;
    }

    /** The page's image annotations, as the posted results read them. */
    public final ArrayList<ImageBlockEntity> getImageBlocks() {
        return this.imageItems;
    }

    /** Run once, when the page's text blocks have been loaded (InitTextEditTask's last post). */
    public Runnable onReadyCallback;

    /** The loaded text blocks of the page; null while they are not loaded. */
    public final ArrayList<BlockEntity> getLoadedContent() {
        return this.textBlocks;
    }

    /** The page's text blocks, under the name the posted results use. */
    public final ArrayList<BlockEntity> getBlocks() {
        return this.textBlocks;
    }

    public final void setBlocks(ArrayList<BlockEntity> blocks) {
        this.textBlocks = blocks;
    }

    /** Whether an image is selected: the flag [clearImageState] clears with the selection. */
    public final boolean getHasImageSelection() {
        return this.imageTouched;
    }

    public final void setHasImageSelection(boolean selected) {
        this.imageTouched = selected;
    }

    /** Leaves text editing: the selected block and its rects are dropped. */
    public final void exitTextEdit() {
        clearEditState();
    }

    /** Leaves block adjustment: the adjusted block is no longer selected. */
    public final void exitBlockAdjust() {
        clearEditState();
    }

    /** Leaves image adjustment: the selected image is dropped. */
    public final void exitImageAdjust() {
        clearImageState();
    }

    /** Stops showing and blinking the text cursor. */
    public final void hideTextCursor() {
        this.pageView.cursorVisible = false;
        this.pageView.cursorBlinking = false;
    }

    /**
     * Unlike clearSelectionState, these two leave empty lists, so the page then reads as loaded
     * with no items.
     */
    public final void clearImageBlocks() {
        this.imageItems = new ArrayList<>();
    }

    public final void clearTextBlocks() {
        this.textBlocks = new ArrayList<>();
    }

    /** The image annotations of page [index] are in: the edited page shows them. */
    public final void onFetchFinished(int index) {
        if (index == this.pageIndex) {
            this.pageView.redrawEditor();
        }
    }

    /** [refreshBlockRect], [selectImage] and [updateSelectionView] under the names the tasks use. */
    public final void refreshBlock(int blockIndex, SelectionCallback callback) {
        refreshBlockRect(blockIndex, callback);
    }

    /** Selects the text block of the page that holds the point (x, y); a point in none selects nothing. */
    public final void selectBlockAt(int index, float x, float y) {
        if (index != this.pageIndex) return;
        // The first block in list order that holds the point wins, empty ones included, unlike
        // handleTap, which picks the smallest.
        for (BlockEntity block : this.textBlocks) {
            if (block.rectF.contains(x, y)) {
                selectBlock(block, true);
                return;
            }
        }
    }

    public final void selectImageBlock(ImageBlockEntity imageBlockEntity) {
        selectImage(imageBlockEntity);
    }

    public final void updateSelectionRects() {
        updateSelectionView();
    }

    /**
     * The core's rects of the selected text replace the selection, top line first; the handles
     * follow them.
     */
    public final void setSelectionRects(RectF[] rects) {
        this.selectedRects.clear();
        if (rects != null) {
            java.util.Collections.addAll(this.selectedRects, rects);
        }
        // Lines on the same top are ordered left to right.
        this.selectedRects.sort((a, b) -> a.top != b.top ? Float.compare(a.top, b.top) : Float.compare(a.left, b.left));
        updateSelectionRects();
        this.pageView.invalidate();
    }

    /** The block's frame is drawn at the box the core reported for it; no box keeps it as it is. */
    public final void showBlockBox(BlockEntity block, RectF box) {
        if (box != null && box != block.rectF) {
            block.rectF.set(box);
        }
        this.pageView.invalidate();
    }

    /** Tells the listener the selected block's bounds in view pixels: page units times the editor scale. */
    public final void notifyBlockBounds() {
        BlockEntity block = this.selectedBlock;
        if (block != null && this.listener != null) {
            float editorScale = this.pageView.getEditorScale();
            RectF r = block.rectF;
            this.listener.onBlockSelected(new RectF(r.left * editorScale, r.top * editorScale,
                    r.right * editorScale, r.bottom * editorScale), block.blockAlign);
        }
    }

    /** The receiver of the core's rects for a text selection of its helper. */
    public static final class SelectDataCallback {
        public final PdfTextEditorHelper this$0;

        public SelectDataCallback(PdfTextEditorHelper helper) {
            this.this$0 = helper;
        }
    }
}
