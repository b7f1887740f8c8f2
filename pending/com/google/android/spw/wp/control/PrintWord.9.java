package com.google.android.spw.wp.control;

import app.misc.TextEditor;
import app.log.LogMessageBuilder;

import app.layout.ShapeBase;
import app.layout.ControlHolder;

import app.document.Document;
import app.document.DocumentNode;

import app.page.HeaderFooter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import app.dispatch6.DeferredAction;
import app.dispatch6.RetryTask;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.concurrent.CopyOnWriteArrayList;

import app.edit.ops.EditOperation;
import app.edit.handler.EditOperationHandler;

import app.edit.focus.EditorControl;
import app.edit.focus.EnsureSelectionVisibleTask;

import app.misc.MiscUtils;
import app.ui.MessageFormatter;
import app.view.util.MiscDispatcher;
import paywall.UndoTask;

public class PrintWord extends FrameLayout implements EditOperationHandler {
    public static final int isControlReady;
    public final Rect bounds;
    public ShapeBase leafView;
    public final boolean debugLogging;
    /**
     * This is a plain holder for a text range and a before/after size pair. The int constructor
     * ignores its argument and delegates to the no-arg constructor.
     */
    public static final class Anchor {
        public long start;
        public long end;
        public float fromSize;
        public float newSize;

        public Anchor(int ignored) {
            this();
        }

        public Anchor() {}
    }

    public APageListView pageListView;
    public ControlHolder pageRoot;
    public EditorControl editorHost;
    public final MainHandler handler;

    // 撤销和重做栈
    public final CopyOnWriteArrayList undoStack;
    /**
     * In both stacks the last element is the top. Undo pops from the end of undoStack and pushes
     * onto the end of redoStack.
     */
    public final CopyOnWriteArrayList redoStack;

    public final float minZoom;

    public int firstVisiblePage;
    public int lastVisiblePage;

    public int mode;
    public int anchorIndex;
    public float downX, downY;
    public long downTime;

    public APageListItem startItem;
    public APageListItem endItem;
    public final Rectangle tempRectangle;
    public boolean dragging;
    public long lastClickTime;
    public long selectionStartOffset;
    public long selectionEndOffset;
    public Paint paint;

    /**
     * Reverts the most recently saved edit operation and refreshes the page state.
     */
    public final void performUndo() {
        // Returns without touching either stack when there is nothing to undo or no word control
        // is present.
        if (undoStack.isEmpty() || !hasWordControl()) {
            return;
        }

        // Start time for the cost log
        final long startUptime = android.os.SystemClock.uptimeMillis();

        // Get last operation
        EditOperation savedOp = (EditOperation) undoStack.remove(undoStack.size() - 1);
        // The operation moves to the redo stack before it is applied, so it stays there even if
        // the undo below throws or is skipped because MiscUtils has no instance.
        redoStack.add(savedOp);

        if (debugLogging) {
            android.util.Log.w("BugTrace", "performUndoOperation: POP opType=0x" + Integer.toHexString(savedOp.opType & 0xFFFF)
                + ", range=[" + savedOp.start + "," + savedOp.end + "]"
                + ", saveListAfter=" + undoStack.size()
                + ", backListAfter=" + redoStack.size());
        }

        if (debugLogging) {
            android.util.Log.d("PrintWord", "performUndoOperation Start === type=" + savedOp.opType
                + ", range=[" + savedOp.start + "," + savedOp.end + "], hasOriginData="
                + (savedOp.getOriginData() != null && !savedOp.getOriginData().isEmpty())
                + ", AFTER move: backList=" + redoStack.size() + ", saveList=" + undoStack.size());
            // Log originAdjustTextData contents for debugging
            if (savedOp.getOriginData() != null && !savedOp.getOriginData().isEmpty()) {
                android.util.Log.d("PrintWord", "performUndoOperation: originAdjustTextData details:");
                int idx = 0;
                for (String item : savedOp.getOriginData()) {
                    android.util.Log.d("PrintWord", "  [" + idx + "] " + item);
                    idx++;
                }
            }
        }

        // Execute undo operation based on type
        short savedType = savedOp.opType;
        long savedStart = savedOp.start;
        long savedEnd = savedOp.end;

        if (debugLogging) {
            android.util.Log.d("PrintWord", "performUndoOperation: type=" + savedType + ", range=[" + savedStart + "," + savedEnd + "]");
        }

        try {
            if (MiscUtils.isInstanceSet()) {
                final TextEditor ceLocal = MiscUtils.instance.createTextEditManager(editorHost);
                switch (savedType) {
                    case 1:
                        undoHighlight(ceLocal, savedOp);
                        break;
                    case 2:
                        undoItalic(ceLocal, savedOp);
                        break;
                    case 3:
                        undoFontSize(ceLocal, savedOp);
                        break;
                    case 4:
                        undoStrikeThrough(ceLocal, savedOp);
                        break;
                    case 5:
                        undoFontColor(ceLocal, savedOp);
                        break;
                    case 6:
                        undoUnderline(ceLocal, savedOp);
                        break;
                    case 8:
                        undoBoldOperation(ceLocal, savedOp);
                        break;
                    case 11:
                        undoFontName(ceLocal, savedOp);
                        break;
                    // Types 4097 and 4099 share one indent undo path. Neither type needs a
                    // TextEditor.
                    case 4097:
                    case 4099:
                        undoParagraphIndent(savedOp);
                        break;
                    case 4102:
                        undoParagraphAlignment(savedOp);
                        break;
                    case 4104:
                        // This type is not undone inline. It is queued as a DeferredAction on the
                        // main thread, so it completes after this method returns and after the
                        // listeners in finally have been told.
                        postToMainLooper(new DeferredAction(16, this, savedOp));
                        break;
                    case 4109:
                        undoParagraphList(savedOp);
                        break;
                    default:
                        // Any type without its own case is undone only if it is structural.
                        // Otherwise it is logged and dropped, but it still stays on the redo
                        // stack.
                        if (savedOp.isStructural()) {
                            handleTextEditUndo(savedOp);
                        } else {
                            Log.w("PrintWord", "performUndoOperation: Unknown operation type: " + savedType);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("PrintWord", "performUndoOperation: Exception for type=" + savedType
                + ", range=[" + savedStart + "," + savedEnd + "]", e);
        } finally {
            // This runs in finally, so listeners always get the new stack sizes, including after
            // an exception or an unknown type. The true argument marks the change as coming from
            // undo.
            onEditOperChange(redoStack.size(), undoStack.size(), savedOp, true);

            // Keep currentIndex inside the valid page range, the document may have become shorter
            if (pageListView != null && pageRoot != null) {
                int currentIndexBefore = pageListView.getCurrentIndex();
                int pageCount = pageRoot.pageCount();

                // The index is clamped only when the document still has pages. For example, 5
                // pages with index 7 gives index 4. With zero pages the index is left as it is,
                // since pageCount - 1 would be -1.
                if (currentIndexBefore >= pageCount && pageCount > 0) {
                    int fixedIndex = pageCount - 1;
                    if (debugLogging) {
                        Log.w("PrintWord", MessageFormatter.format("performUndoOperation: adjusting currentIndex from ", currentIndexBefore, " to ", fixedIndex, " (totalPages=").append(pageCount).append(")").toString());
                    }
                    pageListView.setCurrentIndex(fixedIndex);

                    // The layout request is posted so it runs after the new index is set. It is
                    // skipped if the view has been detached by the time it runs.
                    pageListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                pageListView.requestLayout();
                                if (debugLogging) {
                                    Log.d("PrintWord", "performUndoOperation: triggered requestLayout after adjusting currentIndex");
                                }
                            }
                        }
                    });
                }
            }

            // The follow-up UndoTask is posted only for non-structural operations, and only when a
            // handler exists.
            if (handler != null && !savedOp.isStructural()) {
                handler.post(new UndoTask(1, this, savedOp));
            }

            if (debugLogging) {
                final long costMs = android.os.SystemClock.uptimeMillis() - startUptime;
                // Warn about slow undo operations
                if (costMs > 500) {
                    StringBuilder logMessage = LogMessageBuilder.buildMessage("performUndoOperation: ⚠️ SLOW undo on main thread, costMs=", ", type=", costMs); LogMessageBuilder.logMessage(savedOp.opType, "PrintWord", logMessage);
                }
                android.util.Log.d("PrintWord", "performUndoOperation Complete === backList=" + redoStack.size()
                    + ", saveList=" + undoStack.size() + ", costMs=" + costMs);
            }
        }
    }

    /**
     * Converts a position on the item's page into view coordinates and writes it into {@code out}.
     */
    public final void fillRectForItem(Rectangle out, float localX, float localY, float scale, APageListItem item) {
        // If there is no item or no header/footer for its page, out is left unchanged.
        if (item == null) return;
        HeaderFooter footer = pageRoot.headerFooterFor(item.getPageIndex());
        if (footer == null) return;

        float currentZoom = pageListView.getZoom();
        int deltaLeft = item.getLeft();
        int deltaTop = item.getTop();
        // The page offset is scaled by the current zoom and then shifted by the item's position.
        // For example, localX 300, offsetX 20, zoom 2 and item left 10 give 300 - 40 + 10 = 270.
        out.a = (int) (localX - footer.offsetX * currentZoom + deltaLeft);
        out.b = (int) (localY - footer.offsetY * currentZoom + deltaTop);
        // The scale is truncated toward zero, so 1.9 is stored as 1.
        out.d = (int) scale;
    }

    /**
     * Posts a task that keeps the selection visible, giving up after the third retry.
     */
    public final void postEnsureSelectionVisibleWithRetry(int startPage, int endPage, int retry, String from) {
        Handler mainHandler = handler;
        if (mainHandler == null) {
            return;
        }
        // Retries 0, 1 and 2 are scheduled. A retry value of 3 or higher gives up without posting
        // anything.
        if (retry > 2) {
            if (debugLogging) {
                StringBuilder log = ((MiscDispatcher) null)
                    .buildString(startPage, "postEnsureSelectionVisibleAndUpdateHandlesWithRetry: give up, from=", from, ", startPage=", ", endPage=");
                LogMessageBuilder.logMessage(endPage, "PrintWord", log);
            }
            return;
        }

            // The delays back off by retry: 16 ms, then 80 ms, then 200 ms for retry 2.
            final long delay = (retry == 0) ? 16L : (retry == 1) ? 80L : 200L;

            // The task receives the same retry value that was passed in here.
            mainHandler.postDelayed(new EnsureSelectionVisibleTask(this, startPage, endPage, retry, from), delay);
    }

    /**
     * Posts a task that keeps the target page visible, giving up after the third retry.
     */
    public final void postEnsureTargetPageVisibleWithRetry(final int targetPage, final int retry, final String from) {
        final Handler h = handler;
        if (h == null) return;

            // This uses the same limit as the selection retry: three attempts, numbered 0 to 2.
            if (retry > 2) {
                if (debugLogging)
                    Log.w("PrintWord", "postEnsureTargetPageVisibleWithRetry: give up, from=" + from + ", startPage=" + targetPage);
                return;
            }

            // This is the same 16/80/200 ms schedule as the selection retry.
            final long delayMs = (retry == 0) ? 16L : (retry == 1) ? 80L : 200L;
            h.postDelayed(new RetryTask(this, targetPage, retry, from), delayMs);
    }

    /**
     * Move backward from startOffset to find where current word begins.
     */
    public final long findWordBoundaryStart(long startOffset, Document doc) {
        try {
            if (debugLogging) {
                Log.e("PrintWord", "findWordBoundaryStart: starting from offset=" + startOffset);
            }

            // Get current char
            long endOffset = startOffset + 1;

            // If the character at startOffset is a break character, startOffset itself is the word
            // start. An empty or null read falls through to the backward scan.
            String text = doc.getText(startOffset, endOffset);
            if (text != null && !text.isEmpty()) {
                char currentChar = text.charAt(0);

                if (debugLogging) {
                    Log.e("PrintWord", "findWordBoundaryStart: currentChar at offset=" + startOffset + " is '" + currentChar + "'");
                }

                // If current position is special character, return directly
                if (isWordBreakChar(currentChar)) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryStart: current position is special character, return offset");
                    }
                    return startOffset;
                }
            }

            long offset = startOffset;
            int steps = 0;
            // The scan is capped, so the result is never more than 200 characters before
            // startOffset.
            final int MAX_STEPS = 200; // Upper bound on the characters scanned

            // Move backward character by character
            while (offset > 0 && steps < MAX_STEPS) {
                long prevOffset = offset - 1;

                // Get character before cursor
                String prevText = doc.getText(prevOffset, offset);
                if (prevText == null || prevText.isEmpty()) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryStart: getText returned null/empty at offset " + prevOffset);
                    }
                    break;
                }
                char prevChar = prevText.charAt(0);

                if (debugLogging) {
                    Log.e("PrintWord", "findWordBoundaryStart: step " + steps + ", checking offset " + prevOffset + ", char='" + prevChar + "'");
                }

                // Stop at special character, return current offset
                if (isWordBreakChar(prevChar)) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryStart: found special character, break at offset " + offset);
                    }
                    break;
                }

                // Stop at paragraph start
                DocumentNode paragraph = doc.getNodeAt(prevOffset);
                // The scan stops before stepping out of the paragraph that holds the previous
                // character.
                if (paragraph != null && prevOffset < paragraph.getStartOffset()) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryStart: reached paragraph start, break at offset " + offset);
                    }
                    break;
                }

                steps++;
                offset = prevOffset;
            }

            if (debugLogging) {
                if (steps >= MAX_STEPS) {
                    Log.w("PrintWord", "findWordBoundaryStart: reached max steps, may not find complete word boundary");
                }
                Log.e("PrintWord", "findWordBoundaryStart: result=" + offset + " (moved " + steps + " steps back)");
                if (offset < startOffset) {
                    Log.e("PrintWord", "findWordBoundaryStart: selected fragment='" + doc.getText(offset, endOffset) + "'");
                }
            }

            return offset;
        } catch (Exception e) {
            Log.e("PrintWord", "findWordBoundaryStart: error", e);
            // On any exception, the start falls back to startOffset, which yields an empty word
            // start.
            return startOffset;
        }
    }

    /**
     * Move forward from startOffset to find where current word ends.
     */
    public final long findWordBoundaryEnd(long startOffset, Document doc) {
        try {
            if (debugLogging) {
                Log.e("PrintWord", "findWordBoundaryEnd: starting from offset=" + startOffset);
            }

            // Get current char
            long endOffset = startOffset + 1;

            // The end is exclusive. A break character at startOffset returns startOffset + 1, so
            // the range covers just that character.
            String text = doc.getText(startOffset, endOffset);
            if (text != null && !text.isEmpty()) {
                char currentChar = text.charAt(0);

                if (debugLogging) {
                    Log.e("PrintWord", "findWordBoundaryEnd: currentChar at offset=" + startOffset + " is '" + currentChar + "'");
                }

                // If current position is special character, return position after that character
                if (isWordBreakChar(currentChar)) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryEnd: current position is special character, return offset+1");
                    }
                    return endOffset;
                }
            }

            // The forward scan starts one past startOffset, because the current character was
            // already read above.
            long offset = endOffset;
            long docLength = doc.getLength();
            int steps = 0;
            final int MAX_STEPS = 200; // Upper bound on the characters scanned

            // Move forward character by character
            while (offset < docLength && steps < MAX_STEPS) {
                long nextOffset = offset + 1;

                // Get character after cursor
                String nextText = doc.getText(offset, nextOffset);
                if (nextText == null || nextText.isEmpty()) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryEnd: getText returned null/empty at offset " + offset);
                    }
                    break;
                }
                char nextChar = nextText.charAt(0);

                if (debugLogging) {
                    Log.e("PrintWord", "findWordBoundaryEnd: step " + steps + ", checking offset " + offset + ", char='" + nextChar + "'");
                }

                // Stop at special character
                if (isWordBreakChar(nextChar)) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryEnd: found special character, break at offset " + offset);
                    }
                    break;
                }

                // Stop at paragraph end
                DocumentNode paragraph = doc.getNodeAt(offset);
                // The scan stops once the offset reaches the end of the paragraph containing it.
                if (paragraph != null && offset >= paragraph.getEndOffset()) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryEnd: reached paragraph end, break at offset " + offset);
                    }
                    break;
                }

                steps++;
                offset = nextOffset;
            }

            if (debugLogging) {
                if (steps >= MAX_STEPS) {
                    Log.w("PrintWord", "findWordBoundaryEnd: reached max steps, may not find complete word boundary");
                }
                Log.e("PrintWord", "findWordBoundaryEnd: result=" + offset + " (moved " + steps + " steps forward)");
                if (offset > startOffset) {
                    Log.e("PrintWord", "findWordBoundaryEnd: selected fragment='" + doc.getText(startOffset, offset) + "'");
                }
            }

            return offset;
        } catch (Exception e) {
            Log.e("PrintWord", "findWordBoundaryEnd: error", e);
            // On error, the end is startOffset + 1, matching the single-character result for a
            // break character.
            return startOffset + 1;
        }
    }

    /**
     * Runs the task on the main thread; if posting fails, runs it directly.
     */
    public final void postToMainLooper(Runnable r) {
        try {
            // The view's own handler is preferred. A new main-looper handler is used only when
            // that field is null.
            Handler h = handler;
            if (h != null) {
                h.post(r);
                return;
            }
            new Handler(Looper.getMainLooper()).post(r);
        } catch (Throwable t) {
            // If posting throws, the task runs on the calling thread instead, which may not be the
            // main thread.
            Log.e("PrintWord", "postToMainLooper: fallback to direct run", t);
            // Anything thrown by the direct run is swallowed, so callers never see a failure from
            // this method.
            try { r.run(); } catch (Throwable ignorex) {}
        }
    }
}
