package com.google.android.spw.wp.control;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;

import document.AttributeUtil;
import document.Document;
import document.DocumentNode;

import edit.EditOperationHandler;

import app.edit.focus.EditorControl;

import app.layout.ControlHolder;
import app.layout.LineLeaf;
import app.layout.PageNode;
import app.layout.ParagraphView;
import app.layout.ShapeBase;

import list.ListTable;

import numbering.FontEntry;

import render.CharAttributes;
import render.HeaderFooter;
import render.LayoutNode;

import selection.Highlight;

import text.Appends;

import util.Floats;

/**
 * Frame layout that hosts the page list view and tracks selection, touch and zoom state for a Word
 * view reached through pageRoot.
 */
public class PrintWord extends FrameLayout implements EditOperationHandler {
    private static final String TAG = "PrintWord";

    public final boolean debugLogging;
    public final float minZoom;
    public final Rect bounds;
    public final Rect visibleRect;
    public float pinchScale;
    public float zoomScale;
    public boolean enabled;
    public boolean dragging;
    public long anchorOffset;
    public long dragEndOffset;
    public APageListItem startItem;
    public APageListItem endItem;
    public long anchorOffset2;
    public long highlightEnd;
    public long pendingOffset;
    public int activeTouchSlot;
    public long lastCursorOffset;
    public boolean dragging2;
    public long downTime;
    public int columnIndex;
    public int anchorIndex;
    public boolean cursorVisible;
    /**
     * Only the array reference is volatile; writes to individual elements get no volatile
     * visibility guarantee. resetSelection writes indices 0 to 4, so the array must hold at least
     * five entries.
     */
    public volatile boolean[] attributeStates;
    public ControlHolder pageRoot;
    public EditorControl editorHost;
    public APageListView pageListView;
    public float zoomLevel;

    /**
     * Returns the alignment shared by every paragraph in the selection, or the cursor paragraph's
     * alignment when nothing is selected. Returns -1 for missing hosts, a missing document, mixed
     * alignment, a node without attributes, or any exception.
     */
    public final int checkParaAlignState() {
        int paraAlignState = -1;
        if (editorHost == null || pageRoot == null) {
            Log.w(TAG, "checkParaAlignState: control or pageRoot is null");
            return -1;
        }
        int result;
        try {
            Highlight selectHighlight = ((Word) pageRoot.getControl().getView()).getHighlight();
            if (selectHighlight == null || !selectHighlight.hasSelection()) {
                paraAlignState = getCursorParaAlignState();
                result = paraAlignState;
                if (debugLogging) {
                    Log.d(TAG, "checkParaAlignState: checkCursorParaAlignState paraAlignState=" + paraAlignState);
                }
            } else {
                
                // 2. 选区不为空, 遍历选区中的每个段落, 检查对齐方式是否一致
                Document document = pageRoot.documentView.getDocument();
                if (document == null) {
                    return -1;
                }
                long startOffset = selectHighlight.getStart();
                long endOffset = selectHighlight.getEnd();
                Integer firstAlignState = null;
                // This counts visited nodes, not characters, because each pass jumps a whole node.
                // It caps the walk at 10000 nodes and guarantees termination even if getEnd does
                // not move the offset forward. Past the cap, only the first 10000 nodes decide the
                // result.
                int maxCheckChars = 10000;
                int checkedChars = 0;
                boolean allAlignSame = true;
                long offset = startOffset;
                // 遍历范围中的每个段落
                while (offset <= endOffset && checkedChars < maxCheckChars) {
                    checkedChars++;
                    DocumentNode node = document.getNodeAt(offset);
                    if (node == null || node.getAttribute() == null) {
                        // A gap in the node chain counts as mixed and yields -1.
                        allAlignSame = false;
                        break;
                    }
                    int currentAlignState = AttributeUtil.getAlignment(node.getAttribute());
                    if (firstAlignState == null) {
                        firstAlignState = currentAlignState;
                    } else {
                        // firstAlignState is unboxed here, so this compares values, not Integer
                        // identity.
                        if (firstAlignState != currentAlignState) {
                            allAlignSame = false;
                            break;
                        }
                    }
                    offset = node.getEnd() + 1;
                }
                // firstAlignState stays null only when the loop never runs, which happens when
                // startOffset is past endOffset. That case yields -1.
                paraAlignState = (allAlignSame && firstAlignState != null) ? firstAlignState : -1;
                // 3. 输出结果
                result = paraAlignState;
                if (debugLogging) {
                    Log.d(TAG, "checkParaAlignState: allAlignSame=" + allAlignSame + ", firstAlignState=" + firstAlignState + ", paraAlignState=" + paraAlignState);
                }
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "checkParaAlignState: error checking paragraph align state", e);
            return -1;
        }
    }

    /**
     * Tests only the rectangle's origin against the list view, with both edges inclusive. A view
     * not yet measured (zero width or height) always yields false.
     */
    public final boolean isOriginInView(Rectangle rectangle) {
        APageListView pageListView2 = this.pageListView;
        if (pageListView2 == null) {
            return false;
        }
        int viewWidth = pageListView2.getWidth();
        int viewHeight = pageListView2.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        if (rectangle.x < 0 || rectangle.x > viewWidth || rectangle.y < 0 || rectangle.y > viewHeight) {
            return false;
        }
        return true;
    }

    /**
     * Landscape targets zoomScale, falling back to getLanFitZoom only while zoomScale is 0.
     * Portrait targets the fit-width zoom and stores it in zoomScale. A non-zero zoomScale left by
     * a portrait call therefore takes precedence over getLanFitZoom in later landscape calls.
     */
    public final void applyZoomFit() {
        APageListView pageListView2 = this.pageListView;
        if (pageListView2 == null) {
            return;
        }
        float currentZoom2 = pageListView2.getZoom();
        float fitWidthZoom = pageListView2.getZoomFor(1);
        boolean horizontal = pageListView2.getWidth() > pageListView2.getHeight();
        if (horizontal) {
            // The landscape fit zoom is only used here, not stored
            float targetZoom2 = this.zoomScale;
            if (targetZoom2 == 0.0f) {
                targetZoom2 = getLanFitZoom();
            }
            // The 0.001 tolerance keeps near-equal zooms from snapping. For example, current
            // 0.9995 and target 1.0 differ by 0.0005, so this branch is skipped.
            if (currentZoom2 < targetZoom2 && Math.abs(currentZoom2 - targetZoom2) > 0.001) {
                pageListView2.setZoom(targetZoom2);
                return;
            }
            // A zoom at or above minZoom, within the same tolerance, snaps to the target.
            float diff = currentZoom2 - this.minZoom;
            if (Math.abs(diff) < 0.001) {
                pageListView2.setZoom(targetZoom2);
                return;
            } else if (diff > 0.0f) {
                pageListView2.setZoom(targetZoom2);
                return;
            } else {
                float boundZoom = Floats.blend(this.minZoom, targetZoom2, 2.0f, targetZoom2);
                float diff2 = currentZoom2 < boundZoom ? boundZoom : currentZoom2 < this.minZoom ? this.minZoom : currentZoom2;
                // Whatever the bound gives, the zoom applied in this branch never exceeds minZoom.
                pageListView2.setZoom(diff2 > this.minZoom ? this.minZoom : diff2);
                return;
            }
        } else {
            // The landscape branch reuses this stored value on later calls.
            this.zoomScale = fitWidthZoom;
            if (currentZoom2 < fitWidthZoom && Math.abs(currentZoom2 - fitWidthZoom) > 0.001) {
                pageListView2.setZoom(fitWidthZoom);
            } else {
                float diff3 = currentZoom2 - this.minZoom;
                if (Math.abs(diff3) < 0.001) {
                    pageListView2.setZoom(fitWidthZoom);
                } else if (diff3 > 0.0f) {
                    pageListView2.setZoom(fitWidthZoom);
                } else {
                    float boundZoom2 = Floats.blend(this.minZoom, fitWidthZoom, 2.0f, fitWidthZoom);
                    float diff4 = currentZoom2 < boundZoom2 ? boundZoom2 : currentZoom2 < this.minZoom ? this.minZoom : currentZoom2;
                    pageListView2.setZoom(diff4 > this.minZoom ? this.minZoom : diff4);
                }
            }
        }
    }

    /**
     * Returns 1 when every selected paragraph is a numbered list and 0 when every one is a bullet
     * list. Returns -1 for a mix, any non-list paragraph, a missing list table or entry, or an
     * error. With no selection, the cursor paragraph decides.
     */
    public final int checkParaListState() {
        int selectParaListState;
        if (editorHost == null || pageRoot == null) {
            Log.w(TAG, "checkParaListState: control or pageRoot is null");
            return -1;
        }
        try {
            Highlight selectHighlight = ((Word) pageRoot.getControl().getView()).getHighlight();
            if (selectHighlight == null || !selectHighlight.hasSelection()) {
                selectParaListState = getCursorParaListState();
                if (debugLogging) {
                    Log.d(TAG, "checkParaListState: checkCursorParaListState selectParaListState=" + selectParaListState);
                }
            } else {

                Document document = pageRoot.documentView.getDocument();
                if (document == null) {
                    return -1;
                }
                long startOffset = selectHighlight.getStart();
                long endOffset = selectHighlight.getEnd();
                boolean allAreLists = true;
                boolean hasNumberList = false;
                boolean hasBulletList = false;
                int maxCheckChars = 10000;
                int checkedChars = 0;
                long offset = startOffset;
                while (offset <= endOffset && checkedChars < maxCheckChars) {
                    checkedChars++;
                    DocumentNode node = document.getNodeAt(offset);
                    if (node == null || node.getAttribute() == null) {
                        allAreLists = false;
                        break;
                    }
                    int currentListType = AttributeUtil.getListType(node.getAttribute());
                    boolean isList = false;
                    // Only a positive list type is looked up. Zero or negative means the paragraph
                    // is not a list.
                    if (currentListType > 0) {
                        ListTable table = editorHost.host.listInfo.getTable();
                        if (table != null) {
                            FontEntry entry = table.getEntry(currentListType);
                            if (entry != null) {
                                isList = true;
                                if (entry.numbered) {
                                    hasNumberList = true;
                                } else {
                                    hasBulletList = true;
                                }
                                // Once both kinds are seen, the answer is already -1, so the walk
                                // stops early.
                                if (hasNumberList && hasBulletList) {
                                    allAreLists = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isList) {
                        allAreLists = false;
                        break;
                    }
                    offset = node.getEnd() + 1;
                }
                int selectParaListState2 = -1;
                if (allAreLists) {
                    if (hasNumberList && !hasBulletList) {
                        selectParaListState2 = 1;
                    } else if (hasBulletList && !hasNumberList) {
                        selectParaListState2 = 0;
                    }
                }
                selectParaListState = selectParaListState2;
                if (debugLogging) {
                    Log.d(TAG, "checkParaListState: allAreLists=" + allAreLists + ", hasNumberList=" + hasNumberList + ", hasBulletList=" + hasBulletList + ", selectParaListState=" + selectParaListState2);
                }
            }
            return selectParaListState;
        } catch (Exception e) {
            Log.e(TAG, "checkParaListState: error checking paragraph list type", e);
            return -1;
        }
    }

    public final boolean isInEditMode() {
        return editorHost != null && editorHost.host.session.isActive();
    }

    /**
     * Walks only page, then paragraph, then line, then ShapeBase. Nodes of any other type are
     * skipped along with everything under them. needsLayout is set so each reset shape is laid out
     * again.
     */
    public final void clearCurrentPageEditAttributes() {
        try {
            HeaderFooter currentPageView = getCurrentPageView();
            if (currentPageView == null) {
                return;
            }
            LayoutNode pageChild = currentPageView.firstChild;
            while (pageChild != null) {
                if (pageChild instanceof ParagraphView) {
                    LayoutNode lineChild = pageChild.getFirstChild();
                    while (lineChild != null) {
                        if (lineChild instanceof LineLeaf) {
                            LayoutNode charChild = lineChild.getFirstChild();
                            while (charChild != null) {
                                if (charChild instanceof ShapeBase) {
                                    CharAttributes attrs = ((ShapeBase) charChild).editAttributes;
                                    if (attrs != null) {
                                        attrs.hitIndex = -1;
                                        attrs.hitCount = 0;
                                        attrs.value = attrs.baseValue;
                                        attrs.modified = false;
                                        attrs.selected = false;
                                        attrs.highlighted = false;
                                        attrs.cachedColor = Integer.MIN_VALUE;
                                        attrs.cachedWidth = -1.0f;
                                        attrs.needsLayout = true;
                                    }
                                }
                                charChild = charChild.getNext();
                            }
                        }
                        lineChild = lineChild.getNext();
                    }
                }
                pageChild = pageChild.getNext();
            }
        } catch (Throwable e) {
            Log.d(TAG, "clearCurrentPageEditAttributes e = " + e.getMessage());
        }
    }

    /**
     * The session selection is cleared even when no Word view is present. The flags, rectangles
     * and list view are touched only when a highlight exists. requestLayout runs only when
     * needLayout is true.
     */
    public final void resetSelection(boolean needLayout) {
        if (editorHost != null) {
            editorHost.host.session.setSelection(false);
        }
        if (hasWordControl()) {
            Highlight selectHighlight = ((Word) pageRoot.getControl().getView()).getHighlight();
            if (selectHighlight != null) {
                this.attributeStates[4] = false;
                this.attributeStates[3] = false;
                this.attributeStates[2] = false;
                this.attributeStates[1] = false;
                this.attributeStates[0] = false;
                selectHighlight.clear();
                this.editorHost.host.session.setSelection(null, false);
                this.bounds.set(0, 0, 0, 0);
                this.visibleRect.set(0, 0, 0, 0);
                if (this.pageListView != null) {
                    this.pageListView.updateSelection(null, null, columnIndex, anchorIndex, false, false);
                    if (needLayout) {
                        this.pageListView.requestLayout();
                    }
                }
            }
        }
        // These resets always run. Offset fields go to -1, meaning no offset, while
        // lastCursorOffset and downTime go to 0.
        this.startItem = null;
        this.endItem = null;
        this.lastCursorOffset = 0;
        this.downTime = 0;
        this.anchorOffset2 = -1L;
        this.highlightEnd = -1L;
        this.dragging = false;
        this.anchorOffset = -1L;
        this.dragEndOffset = -1L;
    }

    /**
     * A coordinate of -1 means there is no touch. A reversed selection is normalised first. An
     * empty selection (start equal to end) never counts as a hit.
     */
    public final boolean isTouchInSelectedTextArea(float touchX, float touchY) {
        boolean result = false;
        if (touchX != -1.0f && touchY != -1.0f) {
            APageListView pageListView2 = this.pageListView;
            if (pageListView2 != null && this.pageRoot != null && hasWordControl()) {
                ReaderControl ctrl = this.pageRoot.getControl();
                if (ctrl == null) {
                    return false;
                }
                View view = ctrl.getView();
                if (view instanceof Word) {
                    Highlight selectHighlight = ((Word) view).getHighlight();
                    if (selectHighlight == null || !selectHighlight.hasSelection()) {
                        return false;
                    }
                    long startOffset = selectHighlight.getStart();
                    long endOffset = selectHighlight.getEnd();
                    if (endOffset < startOffset) {
                        long temp = startOffset;
                        startOffset = endOffset;
                        endOffset = temp;
                    }
                    long selectStart = startOffset;
                    long selectEnd = endOffset;
                    if (selectStart < selectEnd) {
                        APageListItem touchItem = getPageItemAtPoint(touchX, touchY);
                        if (touchItem == null) {
                            return false;
                        }
                        PageNode touchPageNode = this.pageRoot.getPageNode(touchItem.getPageIndex());
                        if (touchPageNode == null) {
                            return false;
                        }
                        float zoom = pageListView2.getZoom();
                        if (zoom <= 0.0f) {
                            // Keeps the division below finite when the list view reports a zero or
                            // negative zoom.
                            zoom = 1.0E-4f;
                        }
                        // Maps screen to page coordinates; the int cast truncates toward zero. For
                        // example, touchX 300, item left 100, zoom 2.0 and baseX 50 give
                        // (300-100)/2+50 = 150.
                        int viewX = ((int) ((touchX - ((float) touchItem.getLeft())) / zoom)) + touchPageNode.baseX;
                        int viewY = ((int) ((touchY - ((float) touchItem.getTop())) / zoom)) + touchPageNode.baseY;
                        long currentOffset = -1;
                        try {
                            currentOffset = touchPageNode.viewToModel(viewX, viewY);
                        } catch (Exception e) {
                            if (debugLogging) {
                                Log.w(TAG, "isTouchInSelectedTextArea: viewToModelLimit failed, fallback to findByLocation", e);
                            }
                            // If viewToModel throws, findByLocation is used instead. currentOffset
                            // stays -1 only if nothing assigns it, which never falls inside a
                            // valid range.
                            currentOffset = findByLocation(touchX, touchY, touchItem, true);
                        }
                        if (debugLogging) {
                            StringBuilder sb = new StringBuilder("isTouchInSelectedTextArea: down=[");
                            sb.append(touchX).append(",").append(touchY).append("], pageIndex=").append(touchItem.getPageIndex()).append(", pageXY=[").append(viewX).append(",").append(viewY).append("], offset=").append(currentOffset);
                            Appends.appendBetween(selectStart, ", selectRange=[", ",", sb);
                            Log.d(TAG, sb.append(selectEnd).append("]").toString());
                        }
                        // Both ends are inclusive, so touching exactly at the selection end still
                        // counts.
                        if (currentOffset >= selectStart && currentOffset <= selectEnd) {
                            result = true;
                        }
                        return result;
                    }
                }
            }
        }
        return false;
    }

    public final boolean hasWordControl() {
        if (this.pageRoot == null) {
            return false;
        }
        ReaderControl ctrl = this.pageRoot.getControl();
        if (ctrl == null) {
            return false;
        }
        return ctrl.getView() instanceof Word;
    }

}
