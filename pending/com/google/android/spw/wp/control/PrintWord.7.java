package com.google.android.spw.wp.control;

import app.layout.BlockLeaf;
import app.layout.ControlHolder;
import app.layout.LineView;
import app.layout.PageNode;
import app.layout.ShapeBase;
import app.layout.TableView;

import app.text.Document;

import app.model.CharAttributes;
import app.model.LayoutNode;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.undo.EditOperationHandler;

import app.operation.EditOperation;
import app.format.FontCatalog;
import app.misc.CursorState;
import app.edit.focus.EditorControl;

public class PrintWord extends FrameLayout implements EditOperationHandler {

    public float pendingZoom;
    public float zoomLevel;

    public long endOffset;
    public long pendingOffset;
    public final SelectionListener selectionListener;
    public final boolean debugLogging;
    public final CopyOnWriteArrayList undoStack;
    public final CopyOnWriteArrayList redoStack;
    public EditorControl editorHost;
    public APageListView pageListView;
    public ControlHolder pageRoot;
    public boolean dirty;

    public int activeTouchSlot;
    public int anchorIndex;

    /**
     * Does nothing unless hasWordControl() is true. Otherwise it resets the undo/redo controls,
     * the shared font catalog and the cursor container-end flag, then empties both operation
     * lists.
     */
    public final void clearEditOperations() {
        if (hasWordControl()) {
            final CopyOnWriteArrayList undoList = this.undoStack;
            if (debugLogging) {
                Log.d("PrintWord", "exitEditOper: ========== START UNDO ALL OPERATIONS ==========");
                Log.d("PrintWord", "exitEditOper: saveBeanList.size = " + undoList.size());
            }
            final EditorControl host = this.editorHost;
            if (host != null) {
                host.controls.undoRedo.reset();
            }
            final FontCatalog catalog = FontCatalog.getInstance();
            catalog.clear();
            catalog.fontIndex = -1;
            catalog.fontSize = -1.0F;
            catalog.fontColor = -16777216;
            catalog.bold = false;
            catalog.italic = false;
            catalog.underline = false;
            catalog.strikethrough = false;
            CursorState.getInstance().atContainerEnd = false;
            resetSelection(true);
            FontCatalog.getInstance().clear();
            undoList.clear();
            final CopyOnWriteArrayList redoList = this.redoStack;
            redoList.clear();
            // Runs after both lists are cleared, so listeners are told there is nothing to undo or
            // redo.
            onEditOperChange(redoList.size(), undoList.size(), null, false);
            if (debugLogging) {
                Log.d("PrintWord", "exitEditOper: clearEditOper() called, operation complete");
            }
        }
    }

    /**
     * Adds each attribute of one character run to its list only if that value is not already
     * present. Over several runs, a list with one entry means every run shared that value.
     */
    public final void extractCharAttributes(final CharAttributes charAttrs, final ArrayList fontIndexes, final ArrayList fontSizes, final ArrayList fontColors, final ArrayList bgColors, final ArrayList boldStates, final ArrayList italicStates, final ArrayList underlineStates, final ArrayList strikeStates) {
        final int fontIndex = charAttrs.fontIndex;
        // A negative font index is never recorded. Every other attribute is always recorded.
        final boolean hasFont = fontIndex >= 0;
        final boolean logdebug = debugLogging;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel fontIndex = " + fontIndex);
        }
        if (hasFont) {
            if (!fontIndexes.contains(Integer.valueOf(fontIndex))) {
                fontIndexes.add(Integer.valueOf(fontIndex));
            }
        }
        final float fontSize = charAttrs.fontSize;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel fontSize = " + fontSize);
        }
        if (!fontSizes.contains(Float.valueOf(fontSize))) {
            fontSizes.add(Float.valueOf(fontSize));
        }
        final int fontColor = charAttrs.fontColor;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel fontColor = " + Integer.toHexString(fontColor));
        }
        if (!fontColors.contains(Integer.valueOf(fontColor))) {
            fontColors.add(Integer.valueOf(fontColor));
        }
        final int bgColor = charAttrs.backgroundColor;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel bgColor = " + Integer.toHexString(bgColor));
        }
        if (!bgColors.contains(Integer.valueOf(bgColor))) {
            bgColors.add(Integer.valueOf(bgColor));
        }
        // Flags are stored as 0 or 1. Any positive underline value counts as 1, so different
        // underline kinds collapse into one entry.
        final int boldState = charAttrs.bold ? 1 : 0;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel boldState = " + boldState);
        }
        if (!boldStates.contains(Integer.valueOf(boldState))) {
            boldStates.add(Integer.valueOf(boldState));
        }
        final int italicState = charAttrs.italic ? 1 : 0;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel italicState = " + italicState);
        }
        if (!italicStates.contains(Integer.valueOf(italicState))) {
            italicStates.add(Integer.valueOf(italicState));
        }
        final int underlineState = charAttrs.underline > 0 ? 1 : 0;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel underlineState = " + underlineState);
        }
        if (!underlineStates.contains(Integer.valueOf(underlineState))) {
            underlineStates.add(Integer.valueOf(underlineState));
        }
        final int strikeState = charAttrs.strikethrough ? 1 : 0;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel strikeState = " + strikeState);
        }
        if (!strikeStates.contains(Integer.valueOf(strikeState))) {
            strikeStates.add(Integer.valueOf(strikeState));
        }
    }

    /**
     * Checks only that pageIndex is in range; the offset alone decides where the rectangle goes.
     * The caller's rect is filled in place and returned, and is left untouched when the index is
     * out of range.
     */
    public final Rectangle modelToView(int pageIndex, long offset, Rectangle rect, boolean forwardBias) {
        if (debugLogging) {
            Log.d("PrintWord", "modelToView: pageIndex " + pageIndex + " , offset = " + offset + ", rect = " + rect);
        }
        if (pageIndex >= 0 && pageIndex < getPageCount()) {
            pageRoot.modelToView(offset, rect, forwardBias);
            return rect;
        }
        return rect;
    }

    /**
     * Returns the offset under a screen point on the given page item, or -1 when there is no item,
     * no page view, or no hit. A click uses the click-specific resolver.
     */
    public final long findByLocation(final float x, final float y, final APageListItem item, final boolean isClick) {
        if (item != null) {
            final PageNode pageNode = pageRoot.getPageView(item.getPageIndex());
            if (pageNode != null) {
                final float currentZoom = pageListView.getZoom();
                final float localX = x - (float) item.getLeft();
                final float localY = y - (float) item.getTop();

                // Screen to document: subtract the item origin, divide by zoom, then add the page
                // origin. For x=300, item left 100, zoom 2 and page x 50, the result is 100 + 50 =
                // 150. The int cast truncates toward zero.
                final int docX = (int) (localX / currentZoom) + pageNode.x;
                final int docY = (int) (localY / currentZoom) + pageNode.y;

                if (debugLogging) {
                    StringBuilder sb = new StringBuilder("[findByLocation] screenPos=[");
                    sb.append(x).append(",").append(y).append("], itemPos=[")
                            .append(item.getLeft()).append(",").append(item.getTop())
                            .append("], pageViewCoords=[").append(pageNode.x).append(",").append(pageNode.y)
                            .append("], docCoords=[").append(docX).append(",").append(docY)
                            .append("], zoom=").append(currentZoom);
                    Log.d("PrintWord", sb.toString());
                }

                final long offset;
                if (isClick) {
                    offset = pageNode.viewToModelOnClick(docX, docY);
                } else {
                    offset = pageNode.viewToModel(docX, docY, false);
                }
                if (debugLogging) {
                    Log.d("PrintWord", "[findByLocation] result offset=" + offset + " for page[" + item.getPageIndex()
                            + "], pageRange=[" + pageNode.startOffset + "," + pageNode.endOffset + "]");
                }
                if (offset >= 0L) {
                    return offset;
                }
            }
        }
        return -1L;
    }

    /**
     * Maps a screen point to a document offset for dragging a selection handle. The point is
     * clamped into the page first, so a drag past the page edge still resolves. Returns -1 when no
     * page view exists or every strategy misses.
     */
    public final long viewToModel(final float x, final float y, final APageListItem item) {
        final ControlHolder layoutView = pageRoot;
        if (layoutView != null && pageListView != null && item != null) {
            final PageNode pageNode = layoutView.getPageView(item.getPageIndex());
            if (pageNode == null) {
                return -1L;
            }
            final APageListView pageList = pageListView;
            float currentZoom = pageList.getZoom();
            // A zero or negative zoom would make the divisions below produce infinities or flip
            // signs, so it is floored to a tiny positive value.
            if (currentZoom <= 0.0F) {
                currentZoom = 0.0001F;
            }

            final float localX = x - (float) item.getLeft();
            final float localY = y - (float) item.getTop();

            final int docX = (int) (localX / currentZoom) + pageNode.x;
            final int docY = (int) (localY / currentZoom) + pageNode.y;

            final int pageX = pageNode.x;
            final int pageY = pageNode.y;
            // Math.max(1, ...) keeps the last valid coordinate at or above the page origin even
            // when the page reports zero width or height.
            final int pageMaxX = pageX + Math.max(1, pageNode.width) - 1;
            final int pageMaxY = pageY + Math.max(1, pageNode.height) - 1;

            int clampedX = docX;
            if (docX < pageX) {
                clampedX = pageX;
            } else if (docX > pageMaxX) {
                clampedX = pageMaxX;
            }

            int clampedY = docY;
            if (docY < pageY) {
                clampedY = pageY;
            } else if (docY > pageMaxY) {
                clampedY = pageMaxY;
            }

            long result = -1L;
            String method;

            // Resolvers are tried from strictest to most lenient, each only while the result is
            // still negative. A throw from any of them counts as a miss, and the chain goes on.
            // The method string only feeds the debug log.
            try {
                result = pageNode.viewToModelLimit(clampedX, clampedY);
                if (result >= 0L) {
                    method = "viewToModelLimit";
                } else {
                    method = "viewToModelLimit_-1";
                }
            } catch (Throwable ignored) {
                method = "viewToModelLimit_throw";
            }

            if (result < 0L) {
                try {
                    result = pageNode.viewToModel(clampedX, clampedY, false);
                    if (result >= 0L) {
                        method = "viewToModel";
                    } else {
                        method = "viewToModel_-1";
                    }
                } catch (Throwable ignored) {
                    method = "viewToModel_throw";
                }
            }

            if (result < 0L) {
                try {
                    result = pageNode.viewToModelOnClick(clampedX, clampedY);
                    if (result >= 0L) {
                        method = "viewToModelOnClick";
                    } else {
                        method = "viewToModelOnClick_-1";
                    }
                } catch (Throwable ignored) {
                    method = "viewToModelOnClick_throw";
                }
            }

            // 仍未命中时上下交替探测 (步长约16屏幕像素, 上下各≤8次), 某次命中即停
            if (result < 0L) {
                final int probeStep = 16;
                final int maxProbeRows = 8;
                // Converts the 16-pixel screen step into document units, so the probe covers the
                // same screen distance at any zoom. At zoom 2.0 the step is 8 units and at 0.5 it
                // is 32. Above zoom 16 the division truncates to 0, and the floor of 1 keeps the
                // probe moving.
                final int probeViewStep = Math.max(1, (int) (probeStep / currentZoom));
                for (int probe = 1; probe <= maxProbeRows && result < 0L; probe++) {
                    final int offsetView = probe * probeViewStep;
                    final int upY = clampedY - offsetView;
                    // Each probe row is clamped to the page, so near the top or bottom edge later
                    // probes repeat the edge row instead of leaving the page. The upward row is
                    // tried before the downward one, so at equal distance the line above wins.
                    final int newUpY = upY < pageY ? pageY : upY > pageMaxY ? pageMaxY : upY;
                    final int downY = clampedY + offsetView;
                    final int newDownY = downY < pageY ? pageY : downY > pageMaxY ? pageMaxY : downY;

                    result = resolveOffset(pageNode, clampedX, newUpY);
                    if (result >= 0L) {
                        method = "probeY(-" + offsetView + ")";
                        break;
                    }

                    result = resolveOffset(pageNode, clampedX, newDownY);
                    if (result >= 0L) {
                        method = "probeY(+" + offsetView + ")";
                        break;
                    }
                }
            }

            if (debugLogging) {
                final StringBuilder sb = new StringBuilder();
                sb.append("ON_SCROLL [findByLocationForSelectHandleDrag] screenPos=[").append(x).append(",").append(y)
                        .append("], pageIndex=").append(item.getPageIndex()).append(", zoom=").append(currentZoom)
                        .append(", docXY=[").append(docX).append(",").append(docY).append("], clampedXY=[")
                        .append(clampedX).append(",").append(clampedY).append("], method=").append(method)
                        .append(", offset=").append(result);
                Log.d("PrintWord", sb.toString());
            }

            return result;
        }
        return -1L;
    }

    @Override
    public final void onEditOperChange(final int redoCount, final int undoCount, final EditOperation operation, final boolean isUndo) {
        if (debugLogging) {
            Log.d("PrintWord", "onEditOperChange: backList(redo)=" + redoCount + ", forwardList(undo)=" + undoCount + ", isUndo=" + isUndo + ", operationType=" + (operation != null ? operation.type : "null"));
        }
        final EditorControl host = editorHost;
        if (host != null) {
            host.controls.undoRedo.update(redoCount, undoCount);
            deleteHighlightOrBackspace();
        }
    }

    public final ShapeBase findLeafViewByOffset(final long offset, final LayoutNode node) {
        try {
            if (node instanceof ShapeBase) {
                final ShapeBase leaf = (ShapeBase) node;
                final long leafStart = leaf.startOffset;
                final long leafEnd = leaf.endOffset;
                final String leafText = leaf.getText();
                final boolean cursorContainerEndOffset = CursorState.getInstance().atContainerEnd;
                // A leaf normally owns the half-open range [start, end). When the cursor sits at a
                // container end, the end offset also matches, so the caret stays on the leaf it
                // just passed.
                final boolean matched = cursorContainerEndOffset ? (offset >= leafStart && offset <= leafEnd) : (offset >= leafStart && offset < leafEnd);
                if (debugLogging) {
                    Log.d("PrintWord", "findLeafViewByOffsetRecursively: checking LeafView - offset=" + offset + ", leafStart=" + leafStart + ", leafEnd=" + leafEnd + ", isCursorContainerEndOffset=" + cursorContainerEndOffset + ", matched=" + matched + ", leafText=" + leafText);
                }
                return matched ? leaf : null;
            }

            // In a table, a leaf that starts exactly at the offset beats any earlier leaf that
            // merely contains it. Only BlockLeaf children of LineView rows are searched. With no
            // exact start, the first containing leaf found is returned.
            if (node instanceof TableView) {
                ShapeBase firstMatch = null;
                ShapeBase firstNonNullView = null;
                for (LayoutNode cell = ((TableView) node).firstRow; cell != null; cell = cell.getNextView()) {
                    if (cell instanceof LineView) {
                        for (LayoutNode child = cell.getChildView(); child != null; child = child.getNextView()) {
                            if (child instanceof BlockLeaf) {
                                final ShapeBase foundView = findLeafViewByOffset(offset, child);
                                if (foundView != null) {
                                    if (foundView.startOffset == offset) {
                                        firstMatch = foundView;
                                        break;
                                    }
                                    if (firstNonNullView == null) {
                                        firstNonNullView = foundView;
                                    }
                                }
                            }
                        }
                    }
                    // The inner break only leaves the current row, so an exact match also has to
                    // stop the row loop.
                    if (firstMatch != null) {
                        break;
                    }
                }

                ShapeBase resultView = firstMatch;
                if (firstMatch == null) {
                    resultView = firstNonNullView;
                }
                return resultView;
            }

            // For other nodes this is a depth-first search that returns the first matching leaf in
            // child order.
            for (LayoutNode child = node.getChildView(); child != null; child = child.getNextView()) {
                final ShapeBase foundView = findLeafViewByOffset(offset, child);
                if (foundView != null) {
                    return foundView;
                }
            }
        } catch (Exception ex) {
            Log.e("PrintWord", "findLeafViewByOffsetRecursively: error processing view type=" + node.getType() + ", " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Debug-only check that an undo of a delete put the text back at opPosition. Logs the restored
     * span with up to 20 characters of context on each side.
     */
    public final void verifyUndoDelete(final Document repo, final long opPosition, final String deletedText, final long cursorAfter) {
        if (!debugLogging) return;
        if (repo == null || deletedText.isEmpty()) return;
        if (opPosition < 0L) return;

        try {
            final long docLength = repo.getLength();
            final long expectedEnd = opPosition + deletedText.length();
            // Stops before reading the document when the restored span would run past its end.
            if (expectedEnd > docLength) {
                Log.w("PrintWord", "logUndoDeleteVerification: expectedEnd out of range - opPos=" + opPosition + ", deletedLen=" + deletedText.length() + ", docLength=" + docLength);
                return;
            }

            final int contextSize = 20;
            // Context bounds are clamped to the document. With opPosition 5, deleted "abc" and
            // length 100, the window is [0, 28].
            final long ctxStart = Math.max(0L, opPosition - contextSize);
            final long ctxEnd = Math.min(docLength, expectedEnd + contextSize);

            final String contextBefore = repo.getText(ctxStart, opPosition);
            final String restoredSegment = repo.getText(opPosition, expectedEnd);
            final String contextAfter = repo.getText(expectedEnd, ctxEnd);

            final boolean restoredMatch = deletedText.equals(restoredSegment);

            final String logPrefix = "logUndoDeleteVerification: ";
            Log.d("PrintWord", logPrefix + "===== UNDO DELETE VERIFY =====");
            Log.d("PrintWord", logPrefix + "opPosition=" + opPosition + ", expectedEnd=" + expectedEnd + ", docLength=" + docLength + ", cursorAfter=" + cursorAfter + ", match=" + restoredMatch);
            Log.d("PrintWord", logPrefix + "deletedText='" + deletedText.replace("\n", "\\n") + "' (len=" + deletedText.length() + ")");

            final String displayContextBefore = contextBefore.length() > 40 ? contextBefore.substring(contextBefore.length() - 40) : contextBefore;
            Log.d("PrintWord", logPrefix + "contextBefore(len=" + contextBefore.length() + ")='" + displayContextBefore.replace("\n", "\\n") + "'");

            Log.d("PrintWord", logPrefix + "restoredSegment(len=" + restoredSegment.length() + ")='" + restoredSegment.replace("\n", "\\n") + "'");

            final String displayContextAfter = contextAfter.length() > 40 ? contextAfter.substring(0, 40) : contextAfter;
            Log.d("PrintWord", logPrefix + "contextAfter(len=" + contextAfter.length() + ")='" + displayContextAfter.replace("\n", "\\n") + "'");

            if (!restoredMatch) {
                Log.w("PrintWord", logPrefix + "✗ RESTORE POSITION MISMATCH - restored text does not match deletedText");
            } else {
                Log.d("PrintWord", logPrefix + "✓ restore position verified");
            }
        } catch (Exception e) {
            Log.w("PrintWord", "logUndoDeleteVerification: failed to verify undo delete position", e);
        }
    }
}
