package com.google.android.spw.wp.control;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import attr.CharAttributes;

import com.google.android.spw.fc.hssf.formula.FormulaDebugLog;
import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.system.beans.pagelist.PageListState;

import debuglog.DebugLog;

import doc.AttributeUtil;
import doc.DocumentNode;
import doc.LeafElement;
import doc.TextLeaf;

import editor.FeatureFlags;

import event.EditOperationHandler;

import font.FontCatalog;

import highlight.Highlight;

import logutil.LogHelper;

import model.TableDocument;
import model.TableElement;

import operation.EditOperation;

import scroll.ScrollHandleListener;

import strbuild.StringBuilders;

import strutil.StringHelper;

import tasks.PrintWordTask;

import app.misc.CursorState;
import app.misc.FormatType;
import app.misc.MiscUtils;
import app.misc.TextEditor;

import app.edit.focus.EditorControl;

import app.layout.ControlHolder;
import wpview.LeafView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hosts the page list and routes gesture and editing events. onEventMethod returns false after
 * handing the event to the editor core's handleTouch, and true when the event is consumed here.
 */
public class PrintWord extends FrameLayout implements EditOperationHandler {
    public static final int DEFAULT_FLAGS;
    public DocumentNode hyperlink;
    public APageListItem startAreaItem;
    public APageListItem endAreaItem;
    public APageListItem lastPageItem;
    public final boolean debugLogging;
    public final Rect startAreaRect;
    public final Rect endAreaRect;
    public final Rectangle startTouchPoint;
    public final Rectangle endTouchPoint;
    public boolean isTouchStartHand;
    public boolean isTouchEndHand;
    /**
     * Counts handle grabs. The value at release is passed to the delayed PrintWordTask.
     */
    public int handleGrabCount;
    /**
     * Selection bounds from the last grab or drag, or -1 when no highlight existed. Drags fall
     * back to them when a touch maps to no offset.
     */
    public long startOffset;
    public long endOffset;
    /**
     * Gap between the finger and the grabbed handle, measured at the down event. The start handle
     * stores handle minus finger and the end handle stores finger minus handle. Drags undo this
     * with + and - respectively.
     */
    public float downX;
    public float downY;
    public final MainHandler handler;
    public final TouchCallback touchCallback;
    /**
     * Fixed end of the selection while dragging; -1 means no anchor has been found yet.
     */
    public long scrollStartOffset;
    /**
     * Down point of the gesture. Zero or -1 in either coordinate is treated as no usable point.
     */
    public float startX;
    public float startY;
    /**
     * Last adjusted end-handle position, reused by auto-scroll (type 19).
     */
    public float curTouchX;
    public float curTouchY;
    /**
     * Word chosen by a long press. A start below 0 means there is no usable range.
     */
    public boolean isLongPress;
    public long longPressStart;
    public long longPressEnd;
    public boolean pendingLayout;
    public boolean pendingFocus;
    public int touchMode;
    public float touchScale;
    /**
     * Time of the last double tap, 0 before any. Taps within 300 ms after it are dropped.
     */
    public long lastClickTime;
    public volatile long pendingStart;
    public volatile long pendingEnd;
    public boolean layoutReady;
    public volatile boolean[] pageReadyFlags;
    /**
     * Undo and redo stacks; iteration sees a snapshot even if another thread changes them.
     */
    public final CopyOnWriteArrayList redoOperations;
    public final CopyOnWriteArrayList undoOperations;
    public int editCount;
    public EditorControl wpControl;
    public ControlHolder docView;
    public APageListView pageListView;
    public int twoFingerTraceStart;
    public int twoFingerTraceEnd;

    /** Font size of one text range before and after a size change, kept for undo. */
    public static final class FontSizeRecord {
        public long start;
        public long end;
        public float fromSize;
        public float newSize;

        /**
         * Delegates to the no-arg constructor; the int is not used.
         */
        public FontSizeRecord(int ignored) {
            this();
        }

        public FontSizeRecord() {}
    }

    @Override
    public final boolean onEventMethod(View eventSource, MotionEvent event1, MotionEvent event2, float distX, float distY, byte eventType, float eventParam) {
        // While events are blocked, only type 15, which calls saveEdit, still runs.
        if (isEventBlocked() && eventType != 15) {
            return true;
        }

        Rectangle endRect = this.endTouchPoint;
        Rectangle startRect = this.startTouchPoint;
        EditorControl control = this.wpControl;
        APageListView listView = this.pageListView;
        boolean debugMode = this.debugLogging;
        ControlHolder docView = this.docView;

        // Down event. Records the down point and, when handles show, decides whether a handle was
        // grabbed.
        if (eventType == 1) {
            if (event1 == null) {
                return true;
            }
            if (listView == null) {
                return true;
            }
            this.startX = event1.getX();
            this.startY = event1.getY();
            if (listView.isHandleVisible()) {
                if (!canEditSelection()) {
                    return true;
                }
                float downTouchX = this.startX;
                // A down exactly at x 0 or y 0 counts as unset and skips the handle hit test.
                if (downTouchX != 0.0f) {
                    float downTouchY = this.startY;
                    if (downTouchY != 0.0f) {
                        boolean handleStartHit = this.startAreaRect.contains((int) downTouchX, (int) downTouchY)
                                || isNearHandle(this.startX, this.startY, startRect, true);
                        boolean handleEndHit = false;
                        // The start handle is tested first, so a touch where both handle areas
                        // overlap grabs the start handle.
                        if (!handleStartHit) {
                            if (this.endAreaRect.contains((int) this.startX, (int) this.startY) || isNearHandle(this.startX, this.startY, endRect, false)) {
                                handleEndHit = true;
                            }
                        }

                        if (debugMode) {
                            Log.w("BugTrace", "ON_DOWN HANDLE-HIT down=("
                                    + ((int) this.startX) + "," + ((int) this.startY) + ")"
                                    + " hitStart=" + handleStartHit + " hitEnd=" + handleEndHit
                                    + " startArea=" + this.startAreaRect.toShortString()
                                    + " endArea=" + this.endAreaRect.toShortString()
                                    + " startLoc=(" + startRect.x + "," + startRect.y + ")"
                                    + " endLoc=(" + endRect.x + "," + endRect.y + ")"
                                    + " isChangeSelectArea=" + listView.isChangeSelectArea()
                                    + " hasSelectText=" + listView.hasSelectText()
                                    + " hasLongPress=" + listView.hasLongPress());
                        }

                        if (handleStartHit) {
                            // Example: start handle at x 100, finger at 110 gives downX -10. The
                            // finger at 150 then places the handle at 140.
                            this.downX = startRect.x - this.startX;
                            float handleY;
                            // The vertical anchor is the handle's top edge or its bottom edge,
                            // depending on the flag.
                            if (FeatureFlags.handleAtTop) {
                                handleY = startRect.y;
                            } else {
                                handleY = startRect.y + startRect.height;
                            }
                            this.downY = handleY - this.startY;
                            this.handleGrabCount++;
                            this.isTouchStartHand = true;
                            listView.setIsChangeSelectArea(true);
                            if (control != null) {
                                control.getEditorCore().onHandleGrab();
                            }
                            View controlView;
                            Highlight hl;
                            if (docView != null && docView.getControl() != null
                                    && (controlView = docView.getControl().getView()) instanceof Word) {
                                hl = ((Word) controlView).getHighlight();
                            } else {
                                hl = null;
                            }
                            // Snapshot of the selection so a drag that finds no offset can keep
                            // the old bounds; -1 marks none.
                            if (hl != null) {
                                this.startOffset = hl.getSelectStart();
                                this.endOffset = hl.getSelectEnd();
                                setSelectionItem(this.startOffset, true);
                                setSelectionItem(this.endOffset, false);
                            } else {
                                this.startOffset = -1L;
                                this.endOffset = -1L;
                            }
                        } else if (handleEndHit) {
                            // Opposite sign to the start handle. Example: handle at x 200, finger
                            // at 205 gives downX 5. The finger at 260 maps to 255.
                            this.downX = this.startX - endRect.x;
                            this.downY = this.startY - endRect.y;
                            this.handleGrabCount++;
                            this.isTouchEndHand = true;
                            listView.setIsChangeSelectArea(true);
                            if (control != null) {
                                control.getEditorCore().onHandleGrab();
                            }
                            View controlView;
                            Highlight hl;
                            if (docView != null && docView.getControl() != null
                                    && (controlView = docView.getControl().getView()) instanceof Word) {
                                hl = ((Word) controlView).getHighlight();
                            } else {
                                hl = null;
                            }
                            if (hl != null) {
                                this.startOffset = hl.getSelectStart();
                                this.endOffset = hl.getSelectEnd();
                                setSelectionItem(this.startOffset, true);
                                setSelectionItem(this.endOffset, false);
                                int startLocX = startRect.x;
                                hl.getSelectEnd();
                                hl.getSelectStart();
                            } else {
                                this.startOffset = -1L;
                                this.endOffset = -1L;
                            }
                        }
                    }
                }
            }
        } else if (event1 != null && event2 != null && eventType == 4) {
            if (control != null) {
                control.getEditorCore().onScroll();
            }

            if (!isTextSelectEnabled() && listView != null) {
                PageListState pageListStateTmp = listView.pageListState;
                if (pageListStateTmp != null && pageListStateTmp.isSelecting()) {
                    return true;
                }
            }

            if (listView == null) {
                return true;
            }
            PageListState pageListStateTmp = listView.pageListState;
            // Outside the selecting state a scroll is not a selection drag. A second finger turns
            // selection off and clears the two-finger trace.
            if (pageListStateTmp == null || !pageListStateTmp.isSelecting()) {
                if (event2.getPointerCount() > 1) {
                    listView.enableSelection(false);
                    this.pageListView.updateTwoFingerTrace((APageListItem) null, (APageListItem) null, this.twoFingerTraceStart, this.twoFingerTraceEnd, false, false);
                }
                return true;
            }
            if (!canEditSelection()) {
                return true;
            }
            setSelecting(true);
            if (((Word) docView.getControl().getView()).getHighlight() == null) {
                return true;
            }

            // Start-handle drag: the handle position is the finger plus the grab gap.
            if (this.isTouchStartHand) {
                float touchX = event2.getX() + this.downX;
                float touchY = event2.getY() + this.downY;
                APageListItem itemAtTouch = findPageItem(touchX, touchY);
                if (itemAtTouch != null) {
                    listView.trackTouch(touchX, touchY, itemAtTouch);
                }
                // The page the start handle was on takes precedence, so a finger in the gap
                // between pages still hits that page's text.
                APageListItem refItem = this.startAreaItem;
                if (refItem == null) {
                    refItem = itemAtTouch;
                }
                // When no offset is found at the finger, a retry uses the locked Y. The retry runs
                // only if that Y is non-negative and differs from the finger's Y.
                if ((this.scrollStartOffset = findOffsetOnPage(touchX, touchY, refItem)) < 0L) {
                    float lockedY = getLockedY(true);
                    if (lockedY >= 0.0f && lockedY != touchY) {
                        long fallbackOffset = findOffsetOnPage(touchX, lockedY, refItem);
                        if (debugMode) {
                            Log.d("PrintWord", "ON_SCROLL isTouchStartHand offset=-1, retry with lockedY=" + lockedY + ", offset=" + fallbackOffset);
                        }
                        if (fallbackOffset >= 0L) {
                            this.scrollStartOffset = fallbackOffset;
                        }
                    }
                }
                // A different page under the finger that yields an offset wins. This lets the
                // handle move onto another page.
                if (itemAtTouch != null && itemAtTouch != refItem) {
                    long crossOffset = findOffsetOnPage(touchX, touchY, itemAtTouch);
                    if (crossOffset >= 0L) {
                        this.scrollStartOffset = crossOffset;
                    }
                }
                // Last fallbacks: the offset from the grab, then the highlight's current start.
                if (this.scrollStartOffset < 0L) {
                    long pendingOffset = this.startOffset;
                    if (pendingOffset >= 0L) {
                        this.scrollStartOffset = pendingOffset;
                    }
                }
                if (debugMode) {
                    LogHelper.appendAndLog(new StringBuilder("ON_SCROLL isTouchStartHand findByLocation startOffset = "), this.scrollStartOffset,
                            "PrintWord");
                }
                if (this.scrollStartOffset == -1L) {
                    this.scrollStartOffset = ((Word) docView.getControl().getView()).getHighlight().getSelectStart();
                    if (debugMode) {
                        LogHelper.appendAndLog(new StringBuilder("ON_SCROLL isTouchStartHand findByLocation startOffset = -1, Highlight().getSelectStart() = "),
                                this.scrollStartOffset, "PrintWord");
                    }
                }
                Highlight hl = ((Word) docView.getControl().getView()).getHighlight();
                long oldSelectStart = hl.getSelectStart();
                long oldSelectEnd = hl.getSelectEnd();
                // Dragging the start handle past the end turns it into the end handle
                if (this.scrollStartOffset >= oldSelectEnd) {
                    long anchorStart;
                    // The new anchor is the long-pressed word's start when one is active,
                    // otherwise the old end. The old end then becomes the fixed start after the
                    // swap below.
                    if (!this.isLongPress || (anchorStart = this.longPressStart) < 0L) {
                        anchorStart = oldSelectEnd;
                    }
                    if (debugMode) {
                        StringBuilder builder = new StringBuilder("isTouchStartHand crossed selectEnd: startOffset=");
                        builder.append(this.scrollStartOffset);
                        StringHelper.appendBetween(oldSelectStart, ", oldSelect=[", ",", builder);
                        Log.w("BugTrace",
                                builder.append(oldSelectEnd).append("], isLongPress=").append(this.isLongPress).append(", longPressRange=[")
                                .append(this.longPressStart).append(",").append(this.longPressEnd).append("], anchorStart=").append(anchorStart)
                                .append(" -> swap to isTouchEndHand").toString());
                    }
                    this.isTouchStartHand = false;
                    this.isTouchEndHand = true;
                    // The grab gap was measured for the start handle with the opposite sign, so it
                    // is dropped rather than reused.
                    this.downX = 0.0f;
                    this.downY = 0.0f;
                    APageListItem lastStartItem = this.startAreaItem;
                    if (lastStartItem != null) {
                        this.endAreaItem = lastStartItem;
                    }
                    this.scrollStartOffset = anchorStart;
                }
                // hyperlink stays set only when the leaf carries a hyperlink index that resolves
                // in the document's hyperlink table.
                if (this.scrollStartOffset >= 0L && (this.hyperlink = docView.getDocument().getLeaf(this.scrollStartOffset)) != null) {
                    int hyperlinkIndex = AttributeUtil.getInstance().getHyperlinkIndex(this.hyperlink.getAttribute());
                    if (hyperlinkIndex >= 0) {
                        if (control.getDocumentData().getHyperlinks().getHyperlink(hyperlinkIndex) == null) {
                            this.hyperlink = null;
                        }
                    } else {
                        this.hyperlink = null;
                    }
                }
            } else if (this.isTouchEndHand) {
                // End-handle drag: the start stays where the highlight has it.
                this.scrollStartOffset = ((Word) docView.getControl().getView()).getHighlight().getSelectStart();
                if (debugMode) {
                    LogHelper.appendAndLog(new StringBuilder("ON_SCROLL isTouchEndHand startOffset = "), this.scrollStartOffset, "PrintWord");
                }
            } else {
                // A plain scroll over an existing selection without a long press goes to the
                // editor core unchanged.
                if (hasActiveSelection() && !listView.hasLongPress()) {
                    listView.requestLayout();
                    setFocusLocation(false);
                    if (control != null) {
                        ((FeatureFlags) control.getEditorCore()).handleTouch(eventSource, event1, eventType);
                        return false;
                    }
                    return true;
                }
                // A new anchor is chosen only while none is set for this gesture.
                if (this.scrollStartOffset == -1L) {
                    long pressStart;
                    // For a valid long-press word, only the page is found here; the anchor comes
                    // from the word range further down.
                    if (this.isLongPress && (pressStart = this.longPressStart) >= 0L && this.longPressEnd > pressStart) {
                        if ((this.startAreaItem = findPageItem(event1.getX(), event1.getY())) == null) {
                            this.startAreaItem = findPageItem(event2.getX(), event2.getY());
                        }
                    } else {
                        this.startAreaItem = findPageItem(event1.getX(), event1.getY());
                        // A fresh selection clears the cursor and old selection, then anchors at
                        // the gesture's start point. It falls back to the current point if the
                        // start point hits no text.
                        CursorState.getInstance().setOffset(-1L, true);
                        resetSelection(true);
                        this.scrollStartOffset = findOffsetByLocation(event1.getX(), event1.getY(), this.startAreaItem, false);
                        if (debugMode) {
                            LogHelper.appendAndLog(new StringBuilder("ON_SCROLL startSelectText startOffset = "), this.scrollStartOffset, "PrintWord");
                        }
                        if (this.scrollStartOffset == -1L) {
                            this.startAreaItem = findPageItem(event2.getX(), event2.getY());
                            this.scrollStartOffset = findOffsetByLocation(event2.getX(), event2.getY(), this.startAreaItem, false);
                            if (debugMode) {
                                LogHelper.appendAndLog(new StringBuilder("ON_SCROLL startSelectText findByLocation e1 startOffset = -1, findByLocation.e2 startOffset = "),
                                        this.scrollStartOffset, "PrintWord");
                            }
                        }
                        if (this.scrollStartOffset >= 0L && (this.hyperlink = docView.getDocument().getLeaf(this.scrollStartOffset)) != null) {
                            int hyperlinkIndex = AttributeUtil.getInstance().getHyperlinkIndex(this.hyperlink.getAttribute());
                            if (hyperlinkIndex >= 0) {
                                if (control.getDocumentData().getHyperlinks().getHyperlink(hyperlinkIndex) == null) {
                                    this.hyperlink = null;
                                }
                            } else {
                                this.hyperlink = null;
                            }
                        }
                    }
                }
            }

            // A second finger cancels selection. This happens after the anchor bookkeeping and
            // before any highlight change.
            if (event2.getPointerCount() > 1) {
                listView.enableSelection(false);
                return true;
            }

            long endOffsetTmp;
            boolean crossedPage;
            // Start-handle drag keeps the highlight's end.
            if (this.isTouchStartHand) {
                endOffsetTmp = ((Word) docView.getControl().getView()).getHighlight().getSelectEnd();
                if (debugMode) {
                    Log.d("PrintWord", "ON_SCROLL isTouchStartHand endOffset = " + endOffsetTmp);
                }
                crossedPage = false;
            } else {
                float touchX = event2.getX();
                float touchY = event2.getY();
                if (this.isTouchEndHand) {
                    // Subtracts the end-handle gap stored at the down event. The result is kept
                    // for auto-scroll.
                    touchX = event2.getX() - this.downX;
                    touchY = event2.getY() - this.downY;
                    this.curTouchX = touchX;
                    this.curTouchY = touchY;
                }
                APageListItem itemAtTouch2 = findPageItem(touchX, touchY);
                listView.trackTouch(touchX, touchY, itemAtTouch2);
                if (this.isTouchEndHand) {
                    APageListItem refItem2 = this.endAreaItem;
                    if (refItem2 == null) {
                        refItem2 = itemAtTouch2;
                    }
                    // Same lookup order as the start handle: anchor page, then locked Y, then the
                    // page under the finger.
                    long offsetAtTouch2 = findOffsetOnPage(touchX, touchY, refItem2);
                    long anchorOffset;
                    if (offsetAtTouch2 < 0L) {
                        float lockedY2 = getLockedY(false);
                        if (lockedY2 >= 0.0f && lockedY2 != touchY) {
                            anchorOffset = findOffsetOnPage(touchX, lockedY2, refItem2);
                            if (debugMode) {
                                StringBuilder builder = new StringBuilder("ON_SCROLL isTouchEndHand offset=-1, retry with lockedY=")
                                        .append(lockedY2).append(", offset=").append(anchorOffset).append(", anchorPage=");
                                DebugLog.appendAndLog(refItem2 != null ? refItem2.getPageIndex() : -1, "PrintWord", builder);
                            }
                            if (anchorOffset < 0L) {
                                anchorOffset = offsetAtTouch2;
                            }
                        } else {
                            anchorOffset = offsetAtTouch2;
                        }
                    } else {
                        anchorOffset = offsetAtTouch2;
                    }
                    if (itemAtTouch2 != null && itemAtTouch2 != refItem2) {
                        long crossOffset2 = findOffsetOnPage(touchX, touchY, itemAtTouch2);
                        if (crossOffset2 >= 0L) {
                            long curStart = ((Word) docView.getControl().getView()).getHighlight().getSelectStart();
                            // Example: start 50 and a cross-page offset of 40 give end 51, so the
                            // selection never collapses.
                            endOffsetTmp = Math.max(crossOffset2, curStart + 1L);
                            if (debugMode) {
                                StringBuilder builder = new StringBuilder("CROSS-PAGE-END anchorPage=");
                                builder.append(refItem2 != null ? refItem2.getPageIndex() : -1);
                                builder.append(" touchPage=");
                                builder.append(itemAtTouch2.getPageIndex());
                                builder.append(" endEy=");
                                builder.append((int) touchY);
                                builder.append(" endEx=");
                                builder.append((int) touchX);
                                builder.append(" anchorOffset=");
                                builder.append(anchorOffset);
                                StringHelper.appendBetween(crossOffset2, " crossOffset=", " selectStart=", builder);
                                Log.w("BugTrace",
                                        builder.append(curStart).append(" selectEnd=")
                                        .append(((Word) docView.getControl().getView()).getHighlight().getSelectEnd())
                                        .append(" endOffset=").append(endOffsetTmp).toString());
                            }
                            // Marks a page crossing, so the end page item is not re-derived from
                            // the offset below.
                            crossedPage = true;
                        } else {
                            endOffsetTmp = anchorOffset;
                            crossedPage = false;
                        }
                    } else {
                        endOffsetTmp = anchorOffset;
                        crossedPage = false;
                    }
                    // When nothing was found, the end from the previous drag step is reused.
                    if (endOffsetTmp < 0L && this.endOffset >= 0L) {
                        if (debugMode) {
                            Log.w("BugTrace", "LAST-VALID-END fallback lastValid=" + this.endOffset
                                    + " touchPage=" + (itemAtTouch2 != null ? itemAtTouch2.getPageIndex() : -1)
                                    + " anchorPage=" + (refItem2 != null ? refItem2.getPageIndex() : -1)
                                    + " selectStart=" + ((Word) docView.getControl().getView()).getHighlight().getSelectStart()
                                    + " selectEnd=" + ((Word) docView.getControl().getView()).getHighlight().getSelectEnd());
                        }
                        endOffsetTmp = this.endOffset;
                    }
                } else {
                    endOffsetTmp = findOffsetByLocation(touchX, touchY, itemAtTouch2, false);
                    crossedPage = false;
                }
                if (debugMode) {
                    Log.d("PrintWord", "ON_SCROLL isTouchStartHand false, endOffset = " + endOffsetTmp);
                }
                // -1 keeps the highlight's current end.
                if (endOffsetTmp == -1L) {
                    endOffsetTmp = ((Word) docView.getControl().getView()).getHighlight().getSelectEnd();
                    if (debugMode) {
                        Log.d("PrintWord", "ON_SCROLL isTouchStartHand false, endOffset = -1, Highlight().getSelectEnd() endOffset = " + endOffsetTmp);
                    }
                }
                // The end handle always stays at least one character after the start
                if (this.isTouchEndHand && endOffsetTmp <= ((Word) docView.getControl().getView()).getHighlight().getSelectStart()) {
                    // Example: start 80 and a computed end of 75 give end 81.
                    long curStartCheck = ((Word) docView.getControl().getView()).getHighlight().getSelectStart();
                    endOffsetTmp = curStartCheck + 1L;
                    if (debugMode) {
                        Log.w("BugTrace", "isTouchEndHand CLAMP endEy=" + ((int) touchY) + " endEx=" + ((int) touchX)
                                + " selectStart=" + curStartCheck
                                + " selectEnd=" + ((Word) docView.getControl().getView()).getHighlight().getSelectEnd()
                                + " endOffset=" + endOffsetTmp);
                    }
                }
                // After a long press the pressed word stays inside the selection
                if (this.isLongPress && this.scrollStartOffset == -1L && endOffsetTmp >= 0L) {
                    // Example with word [10,15]: a drag to 5 gives [5,15], to 20 gives [10,20],
                    // and to 12 gives [10,15]. isLongPress is cleared so only the first drag step
                    // does this.
                    long pressStart = this.longPressStart;
                    if (endOffsetTmp < pressStart) {
                        this.scrollStartOffset = endOffsetTmp;
                        endOffsetTmp = this.longPressEnd;
                    } else {
                        long pressEnd = this.longPressEnd;
                        if (endOffsetTmp >= pressEnd) {
                            this.scrollStartOffset = pressStart;
                        } else {
                            this.scrollStartOffset = pressStart;
                            endOffsetTmp = pressEnd;
                        }
                    }
                    this.isLongPress = false;
                } else if (this.scrollStartOffset == -1L || endOffsetTmp == -1L) {
                    listView.requestLayout();
                    return true;
                }
                // Handle drags keep their own end page; other drags track the page under the
                // finger.
                if (!this.isTouchEndHand) {
                    this.endAreaItem = itemAtTouch2;
                }
            }

            if (((Word) docView.getControl().getView()).getHighlight() != null) {
                // A backward drag is stored with start ≤ end, and the page items swap to match.
                if (this.scrollStartOffset > endOffsetTmp) {
                    if (debugMode) {
                        LogHelper.appendAndLog(StringBuilders.newBuilder("ON_SCROLL set High start end , startOffset = ", ", endOffset = ", endOffsetTmp),
                                this.scrollStartOffset, "PrintWord");
                    }
                    ((Word) docView.getControl().getView()).getHighlight().setSelectStart(endOffsetTmp);
                    ((Word) docView.getControl().getView()).getHighlight().setSelectEnd(this.scrollStartOffset);
                    APageListItem tmp = this.startAreaItem;
                    this.startAreaItem = this.endAreaItem;
                    this.endAreaItem = tmp;
                } else {
                    if (debugMode) {
                        Log.d("PrintWord", "ON_SCROLL set High start end , startOffset = " + this.scrollStartOffset + ", endOffset = " + endOffsetTmp);
                    }
                    ((Word) docView.getControl().getView()).getHighlight().setSelectStart(this.scrollStartOffset);
                    ((Word) docView.getControl().getView()).getHighlight().setSelectEnd(endOffsetTmp);
                }

                // Re-read from the highlight so the fallbacks in later steps see the stored order.
                Highlight hl2 = ((Word) docView.getControl().getView()).getHighlight();
                if (hl2 != null) {
                    this.startOffset = hl2.getSelectStart();
                    this.endOffset = hl2.getSelectEnd();
                    if (this.isTouchStartHand) {
                        setSelectionItem(this.startOffset, true);
                    }
                    if (this.isTouchEndHand && !crossedPage) {
                        setSelectionItem(this.endOffset, false);
                    }
                }

                listView.requestLayout();
                if (this.isTouchStartHand || this.isTouchEndHand) {
                    EditorControl currentControl = this.wpControl;
                    if (currentControl != null) {
                        currentControl.editor.renderer.invalidate();
                    }
                    setFocusLocation(false);
                }
            }
            event2.getY();
        } else if (eventType == 5) {
            if (listView != null) {
                PageListState ps = listView.pageListState;
                APageListView stateListView;
                boolean hasSelected;
                if (ps != null && (stateListView = ps.listView) != null) {
                    hasSelected = stateListView.hasSelectText();
                } else {
                    hasSelected = false;
                }
                if (hasSelected) {
                    boolean onStartHandle = this.startAreaRect.contains((int) this.startX, (int) this.startY) || isNearHandle(this.startX, this.startY, startRect, true);
                    boolean onEndHandle = this.endAreaRect.contains((int) this.startX, (int) this.startY) || isNearHandle(this.startX, this.startY, endRect, false);
                    if (onStartHandle || onEndHandle) {
                        if (control != null && this.startX != -1.0f && this.startY != -1.0f) {
                            control.getEditorCore().onLongPress(this.startX, this.startY);
                        }
                        return false;
                    }
                    if (isTouchOnSelection(this.startX, this.startY)) {
                        return false;
                    }
                }
            }

            // Exceptions from re-selecting are caught, so the long press falls through to reset
            // instead of failing.
            boolean gestured = false;
            if (this.startX != -1.0f && this.startY != -1.0f) {
                try {
                    gestured = checkLongPressSetHighLight(this.startX, this.startY);
                } catch (Throwable thr) {
                    Log.w("PrintWord", "ON_LONG_PRESS reselect error", thr);
                    gestured = false;
                }
            }
            if (gestured) {
                EditorControl currentControl = this.wpControl;
                if (currentControl != null) {
                    currentControl.editor.renderer.invalidate();
                }
                setFocusLocation(false);
                if (control != null) {
                    control.getEditorCore().onLongPress(this.startX, this.startY);
                }
                return false;
            }
            // No word was selected at the press point, so any old selection is cleared.
            resetSelection(true);
            if (control != null && this.startX != -1.0f && this.startY != -1.0f) {
                control.getEditorCore().onLongPress(this.startX, this.startY);
            }
        } else if (eventType == 18) {
            resetSelection(true);
        } else if (eventType == 11) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.STRIKE_THROUGH, null, true);
            }
        } else if (eventType == 20) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.STRIKE_THROUGH, null, false);
            }
        } else if (eventType == 13) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.UNDERLINE, Color.BLACK, true);
            }
        } else if (eventType == 21) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.UNDERLINE, Color.BLACK, false);
            }
        } else if (eventType == 14) {
            if (isEditingAllowed()) {
                List<Integer> fontSettings = FontCatalog.getInstance().getColorList();
                if (fontSettings != null && fontSettings.size() == 1 && fontSettings.get(0).intValue() == -1) {
                    return true;
                }
                highlightSelectionRange(-1);
            }
        } else if (eventType == 23) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.BOLD, null, true);
            }
        } else if (eventType == 24) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.BOLD, null, false);
            }
        } else if (eventType == 25) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.ITALIC, null, true);
            }
        } else if (eventType == 26) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.ITALIC, null, false);
            }
        } else if (eventType == 27) {
            if (isEditingAllowed()) {
                // Only sizes from 1 to 1638 are accepted. Others return false without reaching the
                // editor core.
                if (eventParam < 1.0f || eventParam > 1638.0f) {
                    return false;
                }
                if (control != null) {
                    try {
                        if (((Word) control.getView()).getHighlight() != null) {
                            long selStart = ((Word) control.getView()).getHighlight().getSelectStart();
                            long rawSelEnd = ((Word) control.getView()).getHighlight().getSelectEnd();
                            // A selection reaching the document end leaves out the final character
                            long selEnd = rawSelEnd == docView.getDocument().getLength() && rawSelEnd > 0L ? rawSelEnd - 1L : rawSelEnd;
                            if (selEnd > selStart) {
                                // Without the MiscUtils instance there is no text edit manager, so
                                // nothing changes and false is returned.
                                if (!MiscUtils.isInstanceSet()) {
                                    return false;
                                }
                                TextEditor textEditMgr = MiscUtils.instance.createTextEditManager(control);
                                ArrayList<FontSizeRecord> fontSizeRecords = new ArrayList<>();
                                int textLeafCount = 0;

                                // Walks the selection leaf by leaf. Non-text leaves and failed
                                // lookups advance by one offset. Example: selection [5,30] and
                                // leaf [0,12] record [5,12] and continue at 12.
                                long pos = selStart;
                                while (pos < selEnd) {
                                    try {
                                        DocumentNode node = docView.getDocument().getLeaf(pos);
                                        if (node instanceof TextLeaf) {
                                            TextLeaf textLeaf = (TextLeaf) node;
                                            long leafStart = textLeaf.getStartOffset();
                                            long leafEnd = textLeaf.getEndOffset();
                                            long recStart = Math.max(pos, selStart);
                                            long recEnd = Math.min(leafEnd, selEnd);

                                            if (recStart < recEnd) {
                                                float fromSize;
                                                try {
                                                    // The old size is scaledSize when positive, else
                                                    // size. It defaults to 12 when no leaf view or
                                                    // attributes are available.
                                                    LeafView leafView = getLeafViewFromOffset(pos);
                                                    CharAttributes charAttributes;
                                                    if (leafView == null || (charAttributes = leafView.getCharAttributes()) == null) {
                                                        fromSize = 12.0f;
                                                    } else {
                                                        fromSize = charAttributes.scaledSize > 0.0f ? charAttributes.scaledSize : charAttributes.size;
                                                    }
                                                } catch (Exception e) {
                                                    if (debugMode) {
                                                        Log.w("PrintWord", "ON_SET_TEXT_SIZE: failed to get CharAttr at offset " + pos + ", using default fontSize=12.0");
                                                    }
                                                    fromSize = 12.0f;
                                                }

                                                FontSizeRecord record = new FontSizeRecord(0);
                                                record.start = recStart;
                                                record.end = recEnd;
                                                record.fromSize = fromSize;
                                                record.newSize = eventParam;
                                                fontSizeRecords.add(record);
                                                textLeafCount++;

                                                if (debugMode) {
                                                    Log.d("PrintWord", "ON_SET_TEXT_SIZE: recorded range ["
                                                            + recStart + ", " + recEnd + "]" + " (leafRange=[" + leafStart + "," + leafEnd + "])"
                                                            + " originalSize=" + fromSize
                                                            + " newSize=" + eventParam);
                                                }
                                            }

                                            // Guarantees progress; a leaf ending at or before pos
                                            // would otherwise loop forever.
                                            if (leafEnd <= pos) {
                                                leafEnd = pos + 1L;
                                            }
                                            pos = leafEnd;
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        Log.e("PrintWord", "ON_SET_TEXT_SIZE: error at offset " + pos, e);
                                    }
                                    pos = pos + 1L;
                                }

                                if (debugMode) {
                                    Log.d("PrintWord", "ON_SET_TEXT_SIZE: processed " + textLeafCount + " LeafViews"
                                            + " (table: 0, normal: " + textLeafCount + ")"
                                            + " in range [" + selStart + ", " + selEnd + "]");
                                    Log.d("PrintWord", "ON_SET_TEXT_SIZE: collected " + fontSizeRecords.size() + " font size ranges");
                                }

                                // Sizes within 0.01 count as equal. An empty record list never
                                // counts as a match, so selections without text leaves still get
                                // the size applied.
                                boolean allSizeMatch = true;
                                for (FontSizeRecord record : fontSizeRecords) {
                                    if (Math.abs(record.fromSize - eventParam) > 0.01f) {
                                        allSizeMatch = false;
                                        break;
                                    }
                                }
                                if (allSizeMatch && !fontSizeRecords.isEmpty()) {
                                    if (debugMode) {
                                        Log.d("PrintWord", "ON_SET_TEXT_SIZE: all LeafViews already have target font size " + eventParam + ", skip setting");
                                    }
                                    return true;
                                }

                                // An undo record is built only after the size change succeeded.
                                if (!textEditMgr.applyFontSizeInRange(selStart, selEnd, eventParam)) {
                                    if (debugMode) {
                                        Log.w("PrintWord", "ON_SET_TEXT_SIZE: applyFontSizeInRange failed");
                                    }
                                } else {
                                    EditOperation op = new EditOperation();
                                    op.setStart(selStart);
                                    op.setEnd(selEnd);
                                    op.begin();

                                    for (FontSizeRecord record : fontSizeRecords) {
                                        // Each range is stored as "start:end:fromSize:newSize",
                                        // for example "5:12:12.0:18.0".
                                        String recordStr = record.start + ":" + record.end + ":" + record.fromSize + ":" + record.newSize;
                                        ((ArrayDeque) op.getRecords()).offer(recordStr);
                                        if (debugMode) {
                                            Log.d("PrintWord", "ON_SET_TEXT_SIZE: saved record: " + recordStr);
                                        }
                                    }

                                    if (!fontSizeRecords.isEmpty()) {
                                        // The operation's single font size is the first range's
                                        // old size.
                                        op.setFontSize(fontSizeRecords.get(0).fromSize);
                                    }

                                    if (control.getView() instanceof Word) {
                                        op.setSelectText(((Word) control.getView()).getHighlight().getSelectText());
                                    }

                                    try {
                                        DocumentNode startNode = docView.getDocument().getParagraph(selStart);
                                        DocumentNode endNode = docView.getDocument().getParagraph(selEnd);
                                        if (startNode != null) {
                                            int startColumn = docView.getDocument().getColumn(selStart);
                                            int startRow = docView.getDocument().getRow(selStart);
                                            op.setStartColumn(startColumn);
                                            op.setStartRow(startRow);
                                            op.setStartNodeStart(startNode.getStartOffset());
                                            op.setStartNodeEnd(startNode.getEndOffset());
                                            DocumentNode tableLeaf = ((TableDocument) docView.getDocument()).getTableCell(selStart);
                                            if (tableLeaf instanceof TableElement) {
                                                // Indent is the column relative to the start column
                                                // of the enclosing table cell.
                                                op.setStartIndent(startColumn - docView.getDocument().getColumn(((LeafElement) tableLeaf).getStartOffset()));
                                            }
                                        }
                                        if (endNode != null) {
                                            int endColumn = docView.getDocument().getColumn(selEnd);
                                            op.setEndRow(docView.getDocument().getRow(selEnd));
                                            op.setEndNodeStart(endNode.getStartOffset());
                                            op.setEndNodeEnd(endNode.getEndOffset());
                                            DocumentNode tableLeaf = ((TableDocument) docView.getDocument()).getTableCell(selEnd);
                                            if (tableLeaf instanceof TableElement) {
                                                op.setEndIndent(endColumn - docView.getDocument().getColumn(((LeafElement) tableLeaf).getStartOffset()));
                                            }
                                        }
                                    } catch (Throwable ignored) {
                                        // position details for undo are optional
                                    }

                                    // Pushed before the listener is told the new stack sizes, so
                                    // the counts include this operation.
                                    addTextEditOperation(op);
                                    onEditOperChange(undoOperations.size(), redoOperations.size(), op, false);
                                    refreshWordState();
                                }
                            }
                        }
                    } catch (Throwable thr) {
                        if (debugMode) {
                            Log.e("PrintWord", "ON_SET_TEXT_SIZE: exception", thr);
                        }
                    }
                }
            }
        } else if (eventType == 28) {
            // eventParam is truncated to an int.
            if (isEditingAllowed()) handleAdjustTextSize((int) eventParam);
        } else if (eventType == 29) {
            if (isEditingAllowed()) {
                if (eventParam < 0.0f) {
                    if (!debugMode) return false;
                    try {
                        Log.e("PrintWord", "ON_TEXT_FONT: failed to set font, invalid font index");
                        return false;
                    } catch (Exception e) {
                        Log.e("PrintWord", "ON_TEXT_FONT: failed to set font", e);
                        if (control != null) e.getMessage();
                    }
                } else {
                    // The font index is eventParam truncated; negative values are rejected above.
                    int fontIndex = (int) eventParam;
                    try {
                        boolean success = applyFontName(fontIndex);
                        if (debugMode) Log.e("PrintWord", "ON_TEXT_FONT: applyFontNameWithModelAPI success= " + success);
                    } catch (Exception e) {
                        Log.e("PrintWord", "ON_TEXT_FONT: failed to set font", e);
                        if (control != null) e.getMessage();
                    }
                }
            }
        } else if (eventType == 30) {
            if (isEditingAllowed()) {
                int fontColor = (int) eventParam;
                List<Integer> curTextFont = FontCatalog.getInstance().getFontList();
                // Skipped only when the catalog reports exactly one value equal to the requested
                // color. A null or empty list still applies it.
                if (curTextFont != null && curTextFont.size() == 1 && curTextFont.get(0).intValue() == fontColor) {
                    if (debugMode) Log.d("PrintWord", "All selection already has target font color 0x" + Integer.toHexString(fontColor) + ", skipping");
                    return true;
                }
                setFontColor(fontColor);
            }
        } else if (eventType == 31) {
            if (isEditingAllowed()) {
                int curParaAlignState = checkParaAlignState();
                if (debugMode) Log.d("PrintWord", "onEventMethod: ON_PARA_ALIGNMENT triggered alignment = " + eventParam + ", curParaAlignState = " + curParaAlignState);
                // The int state is compared with the float parameter. An equal alignment does
                // nothing, so repeating the event has no effect.
                if (curParaAlignState != eventParam) {
                    applyParagraphAlignment((int) eventParam);
                }
            }
        } else if (eventType == 32) {
            if (isEditingAllowed()) {
                handleParagraphIndent(true);
            }
        } else if (eventType == 33) {
            if (isEditingAllowed()) {
                handleParagraphIndent(false);
            }
        } else if (eventType == 34) {
            if (isEditingAllowed()) {
                int paraListState = checkParaListState();
                if (debugMode) {
                    FormulaDebugLog.logWithValue(paraListState, "onEventMethod: ON_PARA_BULLET_LIST triggered, paraListState = ", "PrintWord");
                }
                // State 0 means the paragraph is already a bullet list, so the event toggles the
                // list off.
                if (paraListState == 0) {
                    if (debugMode) {
                        Log.d("PrintWord", "onEventMethod: Current paragraph is bullet list, clearing list style");
                    }
                    applyParagraphList(0);
                } else {
                    applyBulletList();
                }
            }
        } else if (eventType == 35) {
            if (isEditingAllowed()) {
                int paraListState = checkParaListState();
                if (debugMode) {
                    FormulaDebugLog.logWithValue(paraListState, "onEventMethod: ON_PARA_NUMBERED_LIST triggered, paraListState = ", "PrintWord");
                }
                // State 1 means the paragraph is already numbered, so the event toggles the list
                // off.
                if (paraListState == 1) {
                    if (debugMode) {
                        Log.d("PrintWord", "onEventMethod: Current paragraph is number list, clearing list style");
                    }
                    applyParagraphList(0);
                } else {
                    applyNumberedList();
                }
            }
        } else if (eventType == 36) {
            if (isEditingAllowed()) {
                if (debugMode) {
                    Log.d("PrintWord", "onEventMethod: ON_PARA_LIST_CLEAR triggered");
                }
                applyParagraphList(0);
            }
        } else if (eventType == 12) {
            // Clears the cursor and both undo and redo stacks.
            setCursorOffset(-1L, false);
            clearEditOperations();
        } else if (eventType == 16) {
            performUndo();
        } else if (eventType == 17) {
            performRedo();
        } else if (eventType == 15) {
            saveEdit();
        } else if (eventType == 19) {
            // Auto-scroll during a handle drag. The content moves under a still finger, so the
            // handle offset is recomputed.
            if (this.isTouchStartHand || this.isTouchEndHand) {
                if (this.startX != 0.0f && this.startY != 0.0f && canEditSelection()
                        && docView.getControl().getView() instanceof Word) {
                    Highlight hl = ((Word) docView.getControl().getView()).getHighlight();
                    if (hl != null) {
                        if (this.isTouchEndHand) {
                            // Uses the last adjusted end position, or the down point when none was
                            // recorded (negative).
                            float scrollTouchX = this.curTouchX >= 0.0f ? this.curTouchX : this.startX;
                            float scrollTouchY = this.curTouchY >= 0.0f ? this.curTouchY : this.startY;
                            APageListItem scrollItem = findPageItem(scrollTouchX, scrollTouchY);
                            APageListItem endAnchor = this.endAreaItem != null ? this.endAreaItem : scrollItem;
                            long newOffset = findOffsetOnPage(scrollTouchX, scrollTouchY, endAnchor);
                            long crossPageOffset;
                            boolean crossedNewPage;
                            if (scrollItem != null && endAnchor != null && scrollItem != endAnchor
                                    && (crossPageOffset = findOffsetOnPage(scrollTouchX, scrollTouchY, scrollItem)) >= 0L) {
                                // Same start + 1 clamp as a cross-page drag.
                                newOffset = Math.max(crossPageOffset, hl.getSelectStart() + 1L);
                                crossedNewPage = true;
                            } else {
                                crossedNewPage = false;
                            }
                            if (newOffset < 0L) {
                                newOffset = this.endOffset;
                            }
                            // A finger in the upper half means the selection is being shrunk
                            boolean isShrinking = scrollTouchY >= 0.0f && scrollTouchY < listView.getHeight() / 2.0f;

                            if (debugMode) {
                                Log.w("BugTrace", "AUTO-SCROLL-END curEx=" + ((int) scrollTouchX) + " curEy=" + ((int) scrollTouchY)
                                        + " anchorPage=" + (endAnchor != null ? endAnchor.getPageIndex() : -1)
                                        + " fingerPage=" + (scrollItem != null ? scrollItem.getPageIndex() : -1)
                                        + " didCross=" + crossedNewPage
                                        + " intendingShrink=" + isShrinking
                                        + " newEnd=" + newOffset
                                        + " selectStart=" + hl.getSelectStart()
                                        + " selectEnd=" + hl.getSelectEnd());
                            }

                            // While shrinking, an offset past the current end is ignored. Example:
                            // height 1000, finger at y 300, end 100 and new offset 120 leave the
                            // end at 100.
                            if (newOffset >= 0L && newOffset > hl.getSelectStart()
                                    && !(isShrinking && newOffset > hl.getSelectEnd())) {
                                hl.setSelectEnd(newOffset);
                                this.endOffset = newOffset;
                                listView.requestLayout();
                            }
                        } else if (this.isTouchStartHand) {
                            // The start handle is re-evaluated at the down point. It falls back to
                            // the start page item when no page is found there.
                            APageListItem scrollItem = findPageItem(this.startX, this.startY);
                            if (scrollItem == null) {
                                scrollItem = this.startAreaItem;
                            }
                            long newOffset = findOffsetOnPage(this.startX, this.startY, scrollItem);
                            if (newOffset < 0L) {
                                newOffset = this.startOffset;
                            }
                            // The new start must stay before the end.
                            if (newOffset >= 0L && newOffset < hl.getSelectEnd()) {
                                hl.setSelectStart(newOffset);
                                this.startOffset = newOffset;
                                setSelectionItem(newOffset, true);
                                listView.requestLayout();
                            }
                        }
                    }
                }
                setFocusLocation(false);
            }
        } else {
            Handler delayHandler = this.handler;
            // Finger up on a tap. The tap is delivered 150 ms later as message 1019, so a double
            // tap can cancel it.
            if (eventType == 3 && event1 != null && event1.getAction() == 1 && !listView.hasLongPress()) {
                long curTime = System.currentTimeMillis();
                long lastTap = this.lastClickTime;
                // A tap right after a double tap is dropped
                if (lastTap > 0L && curTime - lastTap < 300L) {
                    delayHandler.removeMessages(1019);
                    return true;
                }
                // Any earlier pending tap is dropped, so only the latest tap is delivered.
                delayHandler.removeMessages(1019);
                delayHandler.sendMessageDelayed(delayHandler.obtainMessage(1019, new float[] {event1.getX(), event1.getY()}), 150L);
            } else if (eventType == 8) {
                delayHandler.hasMessages(1019);
                delayHandler.removeMessages(1019);
                this.lastClickTime = System.currentTimeMillis();
                if (FeatureFlags.zoomFitOnDoubleTap) {
                    applyZoomFit();
                } else {
                    if (listView == null) return true;
                    // In edit mode a double tap selects at the down point instead of zooming.
                    if (listView.isEditMode()) {
                        control.getEditorCore().onDoubleTap();
                        checkLongPressSetHighLight(this.startX, this.startY);
                        return true;
                    }
                    // Double tap cycles the zoom through 1x, 2x and 3x of the fit zoom
                    float zoomJoin = listView.isFitWidth() ? listView.getFitZoom(0) : listView.getFitZoom(1);
                    // Example with fit zoom 0.5: the levels are 0.5, 1.0 and 1.5. At 0.5 it goes
                    // to 1.0, and at 1.0 to 1.5. At 1.5 or below 0.5 it returns to 0.5. Between
                    // 0.5 and 1.0 it goes to 1.0, and any other value goes to 1.5. Equality uses a
                    // 0.001 tolerance.
                    float curZoom = listView.getZoom();
                    float zoom1 = zoomJoin * 2.0f;
                    float zoom2 = 3.0f * zoomJoin;
                    if (Math.abs(zoomJoin - curZoom) < 0.001d) {
                        zoomJoin = zoom1;
                    } else if (Math.abs(zoom1 - curZoom) < 0.001d) {
                        zoomJoin = zoom2;
                    } else if (!(Math.abs(zoom2 - curZoom) < 0.001d) && !(curZoom < zoomJoin)) {
                        if (curZoom > zoomJoin && curZoom < zoom1) {
                            zoomJoin = zoom1;
                        } else {
                            zoomJoin = zoom2;
                        }
                    }

                    // The scroll handle is reset before the zoom changes.
                    ScrollHandleListener scrollBarRef = listView.scrollHandle;
                    if (scrollBarRef != null) {
                        scrollBarRef.reset();
                    }

                    listView.zoomTo(zoomJoin);
                }
            } else if (event1 != null && event1.getAction() == 1) {
                int grabCount = this.handleGrabCount;
                // With a tap pending, the task waits 160 ms, longer than the 150 ms tap delay, so
                // it runs after the tap. Otherwise it is posted at once.
                delayHandler.postDelayed(new PrintWordTask(this, grabCount, 7), delayHandler.hasMessages(1019) ? 160L : 0L);
            }
        }

        // Reached by every branch that did not return; the editor core sees the event too.
        if (control != null) {
            ((FeatureFlags) control.getEditorCore()).handleTouch(eventSource, event1, eventType);
            return false;
        }
        return true;
    }

}
