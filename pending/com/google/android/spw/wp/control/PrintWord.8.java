package com.google.android.spw.wp.control;

import app.misc.MiscUtils;
import app.misc.TextEditor;

import common.LogMessageBuilder;
import common.PostRunnable;
import app.layout.ControlHolder;

import model.HeaderFooter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.widget.FrameLayout;
import app.edit.focus.EditorControl;
import app.edit.focus.LayoutTask;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import editing.EditOperationHandler;
import history.EditOperation;
import pdf.textedit.RedoTask;

public class PrintWord extends FrameLayout implements EditOperationHandler {


    public float zoomScale;
    public final Rect bounds2;
    public final CopyOnWriteArrayList undoStack;
    public final CopyOnWriteArrayList redoStack;
    public final MainHandler handler;

    public APageListView pageListView;
    public final boolean debugLogging;
    public ControlHolder pageRoot;
    public EditorControl editorHost;

    public long lastCursorOffset;


    /**
     * Replays the newest redo entry. The entry moves to the undo stack before it is replayed, and
     * the finally block always reports the new stack sizes, even when the replay throws. Nothing
     * happens when the redo stack is empty or hasWordControl() is false.
     */
    public final void performRedo() {
        long startTime = SystemClock.uptimeMillis();

        if (!redoStack.isEmpty() && hasWordControl()) {
            EditOperation operation = (EditOperation) redoStack.remove(redoStack.size() - 1);
            undoStack.add(operation);


            if (debugLogging) {
                // type is a short, so masking with 0xFFFF logs it as an unsigned 16-bit value
                // instead of a sign-extended int.
                Log.w("BugTrace", "performRedoOperation: POP opType=0x" + Integer.toHexString(operation.type & 0xFFFF) +
                        ", range=[" + operation.start + "," + operation.end + "], saveListAfter=" + undoStack.size() + ", backListAfter=" + redoStack.size());
                if ((operation.type & 0xFFFF) == 0x4001) {
                    String reverseText = operation.snapshot != null ? operation.snapshot.text : null;
                    StringBuilder builder = new StringBuilder("performRedoOperation: TEXT_DELETE reverseTextLen=")
                            .append(reverseText != null ? reverseText.length() : -1).append(" deletedTextLen=");
                    LogMessageBuilder.appendAndLog(operation.deletedText != null ? operation.deletedText.length() : -1, "BugTrace", builder);
                }


                Log.d("BugTrace", "performRedoOperation Start === type=" + operation.type + ", range=[" + operation.start + "," + operation.end + "]" +
                        ", hasOriginData=" + (operation.getOriginData() != null && !((ArrayDeque) operation.getOriginData()).isEmpty()));


                if (operation.getOriginData() != null && !((ArrayDeque) operation.getOriginData()).isEmpty()) {
                    Log.d("BugTrace", "performRedoOperation: originAdjustTextData details:");
                    Iterator iterator = ((ArrayDeque) operation.getOriginData()).iterator();
                    int idx = 0;
                    while (iterator.hasNext()) {
                        Log.d("PrintWord", "  [" + idx++ + "] " + (String) iterator.next());
                    }
                }
            }

            short opType = operation.type;
            long opStart = operation.start;
            long opEnd = operation.end;

            if (debugLogging) {
                Log.d("PrintWord", "performRedoOperation: type=" + (int) opType + ", range=[" + opStart + "," + opEnd + "]");
            }

            try {
                // When text editing is unavailable, nothing is replayed. The entry has still moved
                // to the undo stack, and the finally block still runs.
                if (MiscUtils.isTextEditAvailable()) {
                    TextEditor editor = MiscUtils.instance.createTextEditManager(editorHost);
                    switch (opType) {
                        case 1:
                            redoFontSizeOperation(editor, operation);
                            break;
                        case 2:
                            redoBold(editor, operation);
                            break;
                        case 3:
                            redoFontName(editor, operation);
                            break;
                        case 4:
                            redoMergedIndent(editor, operation);
                            break;
                        case 5:
                            redoItalicOperation(editor, operation);
                            break;
                        case 6:
                            redoStrikeThroughOperation(editor, operation);
                            break;
                        case 8:
                            redoUnderlineOperation(editor, operation);
                            break;
                        case 11:
                            redoHighlightOperation(editor, operation);
                            break;
                        // Both codes take the same paragraph indent path.
                        case 4097:
                        case 4099:
                            redoParagraphIndent(operation);
                            break;
                        case 4102:
                            redoParagraphAlignment(operation);
                            break;
                        case 4104:
                            // This type is not applied inline. Its RedoTask runs on the main
                            // looper later, after the stack-change callback below has fired.
                            postToMainLooper(new RedoTask(2, this, operation));
                            break;
                        case 4109:
                            redoParagraphList(operation);
                            break;
                        default:
                            // Unmatched types are replayed as text edits only when marked silent.
                            // Any other unknown type is logged and skipped but stays on the undo
                            // stack.
                            if (operation.isSilent()) {
                                redoTextEdit(operation);
                            } else {
                                Log.w("PrintWord", "performRedoOperation: Unknown operation type: " + (int) opType);
                            }
                    }
                }
            } catch (Exception e) {
                Log.e("PrintWord", "performRedoOperation: Exception for type=" + opType + ", range=[" + opStart + "," + opEnd + "]", e);
            } finally {
                // Always publish the new stack state and keep the current page within range
                onEditOperChange(redoStack.size(), undoStack.size(), operation, false);
                // A redo can shrink the document. A current page past the end is clamped to the
                // last page and a layout pass is posted; e.g. index 6 with 5 pages becomes 4. With
                // zero pages the index is left as is.
                if (pageListView != null && pageRoot != null) {
                    int currentPageIndex = pageListView.getCurrentIndex();
                    int pageCount = pageRoot.getPageCount();
                    if (currentPageIndex >= pageCount && pageCount > 0) {
                        pageListView.setCurrentIndex(pageCount - 1);
                        pageListView.post(new LayoutTask(this, 0));
                    }
                }

                // Silent operations skip the follow-up post to the handler.
                if (handler != null && !operation.isSilent()) {
                    handler.post(new PostRunnable(18, this, operation));
                }
                if (debugLogging) {
                    long elapsedTime = SystemClock.uptimeMillis() - startTime;
                    // Redos taking over 500 ms are flagged, and only while debug logging is on.
                    // Work posted elsewhere, such as the RedoTask above, is not counted.
                    if (elapsedTime > 500L) {

                        StringBuilder sb = LogMessageBuilder.startMessage("performRedoOperation: ⚠️ SLOW redo on main thread, costMs=",
                                ", type=", elapsedTime);

                        LogMessageBuilder.appendAndLog(operation.type, "PrintWord", sb);
                    }
                    Log.d("PrintWord", "performRedoOperation REDO Complete === backList=" + redoStack.size() + ", saveList=" + undoStack.size() +
                            ", costMs=" + elapsedTime);

                }
            }
        }

    }

    /**
     * Scans the pages in order for the one whose range holds the offset; only the last page's end is inclusive.
     */
    public final int findPageIndexForOffset(long offset) {
        ControlHolder pageList = pageRoot;
        boolean enableDebug = this.debugLogging;

        try {
            // A negative offset or a missing page root returns -1, as do an empty page list and
            // any exception.
            if (offset >= 0L && pageList != null) {
                int pageCount = this.getPageCount();
                if (pageCount <= 0) {
                    if (enableDebug) {
                        Log.d("PrintWord", "findPageIndexForOffset: no pages - pageCount=" + pageCount);
                    }

                    return -1;
                } else {
                    if (enableDebug) {
                        Log.d("PrintWord", "findPageIndexForOffset: START - searching for offset=" + offset + " in " + pageCount + " pages");
                    }

                    int lastValidPageIndex = -1;
                    long lastPageEndOffset = -1L;

                    // Null pages are skipped. lastPageEndOffset and lastValidPageIndex track the
                    // last non-null page seen.
                    for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                        HeaderFooter pageInfo = pageList.getPage(pageIndex);
                        if (pageInfo != null) {
                            long pageStartOffset = pageInfo.startOffset;
                            lastPageEndOffset = pageInfo.endOffset;
                            if (enableDebug) {
                                Log.d("PrintWord", "findPageIndexForOffset: checking page[" + pageIndex + "], range=[" + pageStartOffset + "," + lastPageEndOffset + "]" +
                                        ", target=" + offset);
                            }


                            boolean isOffsetInPage;
                            // Ranges are half-open, so a shared boundary belongs to the later
                            // page. E.g. with pages [0,100) and [100,200], offset 100 gives page
                            // 1, and offset 200 also gives page 1 because the last page's end is
                            // inclusive.
                            if (pageIndex == pageCount - 1) {
                                isOffsetInPage = (offset >= pageStartOffset && offset <= lastPageEndOffset);
                            } else {
                                isOffsetInPage = (offset >= pageStartOffset && offset < lastPageEndOffset);
                            }

                            if (isOffsetInPage) {
                                if (enableDebug) {
                                    Log.d("PrintWord", "findPageIndexForOffset: ✓ FOUND - offset=" + offset + " in page[" + pageIndex + "], range=[" + pageStartOffset +
                                            "," + lastPageEndOffset + "]");
                                }
                                return pageIndex;
                            }


                            lastValidPageIndex = pageIndex;
                        }
                    }


                    // Reached only when no non-null page holds the offset. An unmatched offset of
                    // 0 returns -1.
                    if (offset > 0) {

                        // An offset one past the end of the last non-null page maps to the page
                        // after it. That page can only exist when the trailing pages were null.
                        // E.g. with three pages, page 2 null and page 1 ending at 200, offset 201
                        // returns 2.
                        if (lastPageEndOffset >= 0 && offset == lastPageEndOffset + 1) {

                            int nextPageIndex = lastValidPageIndex + 1;
                            if (nextPageIndex < pageCount) {
                                if (enableDebug) {
                                    Log.w("PrintWord", "findPageIndexForOffset: offset=" + offset + " is exactly after last valid page end (" + lastPageEndOffset +
                                            "), likely on next page[" + nextPageIndex + "], returning it");
                                }
                                return nextPageIndex;
                            }
                        }


                        // Every page was null, so fall back to the last index.
                        if (lastValidPageIndex < 0) {
                            lastValidPageIndex = pageCount - 1;
                        }


                        if (enableDebug) {
                            Log.w("PrintWord", "findPageIndexForOffset: ✗ NOT FOUND - offset=" + offset + " exceeds all pages (lastPageEnd=" + lastPageEndOffset +
                                    "), returning page[" + lastValidPageIndex + "]");
                        }

                        // Any other offset no page holds, including one in a gap between pages,
                        // maps to the last non-null page.
                        return lastValidPageIndex;
                    } else {
                        return -1;
                    }
                }
            } else {
                if (enableDebug) {
                    Log.d("PrintWord", "findPageIndexForOffset: invalid params - offset=" + offset + ", pageRoot=" + pageList);
                }

                return -1;
            }
        } catch (Exception exception) {
            Log.e("PrintWord", "findPageIndexForOffset: ERROR - offset=" + offset, exception);
            exception.printStackTrace();
            return -1;
        }
    }

}
