package com.google.android.spw.wp.control;

import app.text.LogMessageBuilder;

import app.layout.DocumentView;
import app.layout.PageNode;
import app.layout.ParagraphView;
import app.layout.ShapeBase;

import app.highlight.Highlight;

import app.document.Attribute2;
import app.document.AttributeReader;
import app.document.AttributeUtil;
import app.document.Document;
import app.document.DocumentNode;

import app.view.CharAttributes;
import app.view.HeaderFooter;
import app.view.LayoutNode;

import app.logging.ErrorLogger;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.scan.ScanHelpers;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayList;
import java.util.HashSet;

import app.operation.EditOperation;
import app.handler.EditOperationHandler;

import app.edit.focus.EditorControl;

import app.misc.CursorState;
import app.model.DocumentAdapter;
import app.model.TableElement;
import app.settings.Constants;
import app.config.FeatureFlags;
import app.list.FontEntry;
import app.font.FontProvider;

public class PrintWord extends FrameLayout implements EditOperationHandler {
    private static final int DEFAULT_MAX_INDENT = 7488;
    public static final int CLASS_CONSTANT;
    public APageListItem startItem;
    public APageListItem endItem;
    public final boolean debugLogging;
    public long pendingOffset;
    public long lastOffset;
    public boolean dragging;
    public long anchorOffset;
    public long dragEndOffset;
    public long lastCursorOffset;
    public long highlightEnd;
    public volatile boolean cancelled;
    public boolean enabled;
    public EditorControl editorHost;
    public DocumentView pageRoot;
    public APageListView pageListView;
    public int baseY;

    /**
     * Shifts the indent level of every paragraph whose list id equals maxIndent and whose list
     * level equals parameter, by docLength. When decreasing, docLength is added as well, so a
     * decrease needs a negative value. Returns true if at least one paragraph changed.
     */
    public final boolean adjustSameLevelListIndent(Document document, boolean isIncrease, int docLength, int maxIndent, int parameter, EditOperation operation, HashSet visitedNodes) {
        boolean adjusted = false;
        ArrayList<DocumentNode> sameLevelParagraphs = new ArrayList<>();
        // A negative id or level skips the scan. The list stays empty and false is returned.
        if (maxIndent >= 0 && parameter >= 0) {
            try {
                long length = document.getLength();
                long tempOffset = 0L;
                int loopCount = 0;
                // Walk paragraph by paragraph, with a cap on the number of steps
                while (tempOffset <= length) {
                    if (loopCount >= 200000) break;
                    DocumentNode owner = document.getNodeAt(tempOffset);
                    if (owner == null) break;
                    if (owner.getAttribute() != null) {
                        int listId = AttributeUtil.getListId(owner.getAttribute());
                        int listLevel = AttributeUtil.getListLevel(owner.getAttribute());
                        if (listId == maxIndent && listLevel == parameter) {
                            sameLevelParagraphs.add(owner);
                        }
                    }
                    // Jumps to just past the paragraph. If that would not move forward, stepping
                    // one character keeps the loop progressing.
                    long nextOffset = owner.getEndOffset() + 1L;
                    if (nextOffset > tempOffset) {
                        tempOffset = nextOffset;
                    } else {
                        tempOffset++;
                    }
                    ++loopCount;
                }
            }
            catch (Throwable e) {
                Log.w("PrintWord", "collectSameLevelListParagraphs error: " + e.getMessage());
            }
        }
        long rangeStart = operation.startOffset;
        long rangeEnd = operation.endOffset;
        for (DocumentNode paraNode : sameLevelParagraphs) {
            // visitedNodes is shared with the caller, so a paragraph reached again in the same
            // operation is never shifted twice.
            if (paraNode == null || paraNode.getAttribute() == null || visitedNodes.contains(paraNode)) continue;
            visitedNodes.add(paraNode);
            int currentLevel = AttributeUtil.getIndentLevel(paraNode.getAttribute());
            int indentOffset = AttributeUtil.getIndentOffset(paraNode.getAttribute());
            int maxLevel = this.calculateMaxLeftIndent(document, paraNode.getStartOffset(), indentOffset);
            int newLevel;
            if (isIncrease) {
                if (currentLevel >= maxLevel) continue;
                // On increase the result is capped at the paragraph's limit: level 720, step 360,
                // limit 900 gives 900. Paragraphs already at or above the limit are skipped.
                newLevel = Math.min(maxLevel, currentLevel + docLength);
            } else {
                // On decrease the result is floored at 0: level 200, step -360 gives 0. There is
                // no upper cap on this path.
                newLevel = Math.max(0, currentLevel + docLength);
            }
            // An unchanged level records nothing and does not count as an adjustment.
            if (newLevel == currentLevel) continue;
            Integer originalLevel;
            // A failing lookup is treated the same as having no recorded level.
            try {
                originalLevel = operation.originalIndents.get(paraNode);
            }
            catch (Exception exception) {
                exception.getMessage();
                originalLevel = null;
            }
            // Only the level from before the first change is stored. Later calls on the same
            // operation keep that first value.
            if (originalLevel == null) {
                Integer level = currentLevel;
                operation.originalIndents.put(paraNode, level);
            }
            AttributeUtil.setIndentLevel(paraNode.getAttribute(), newLevel);
            ((AttributeReader) paraNode.getAttribute()).setAttribute((short) 4117, 1);
            // After the loop this holds the level written last, not one per paragraph.
            operation.pendingIndent = newLevel;
            long paraStart = paraNode.getStartOffset();
            // Paragraphs outside the operation's range are remembered for a later refresh
            if (paraStart < rangeStart || paraStart > rangeEnd) {
                if (operation.pendingOffsets == null) {
                    operation.pendingOffsets = new ArrayList<>();
                }
                // Each start offset is queued once. The check is a linear scan of the list.
                if (!operation.pendingOffsets.contains(paraStart)) {
                    operation.pendingOffsets.add(Long.valueOf(paraStart));
                }
            }
            adjusted = true;
        }
        return adjusted;
    }

    public final boolean isViewAttached() {
        return this.pageListView != null && this.pageListView.isAttachedToWindow();
    }

    /**
     * Only a delete operation (type 16385) with a word control updates the highlight end. Anything
     * else, including null, goes to deleteHighlightOrBackspace.
     */
    public final void updateInfoAfterDelete(EditOperation editOperation) {
        if (editOperation != null && editOperation.type == 16385 && this.hasWordControl()) {
            long deleteStart = editOperation.startOffset;
            // Font info is taken from the character before the deleted range
            long fontInfoOffset = deleteStart > 0L ? deleteStart - 1L : deleteStart;
            if (this.debugLogging) {
                ErrorLogger.appendAndLog(LogMessageBuilder.startWith("updateInfoAfterOperation | DELETE | deleteStart=", " fontInfoOffset=", deleteStart)
                        .append(fontInfoOffset).append(" staleCursor="), CursorState.getInstance().offset, "BugTrace");
            }
            this.setHighlightEnd(fontInfoOffset);
            if (this.editorHost != null) {
                this.editorHost.controller.editor.requestRedraw(null, false);
            }
        } else {
            this.deleteHighlightOrBackspace();
        }
    }

    /**
     * Steps a font size within [1, 1638]. Sizes already at the bound in the requested direction
     * are returned unchanged.
     */
    public final float calculateAdjustedFontSize(float currentSize, boolean isEnlarge) {
        if (debugLogging) {
            Log.d("PrintWord", "calculateAdjustedFontSize: currentSize=" + currentSize + ", increase=" + isEnlarge);
        }

        float MIN_SIZE = 1.0f;
        float MAX_SIZE = 1638.0f;

        if (isEnlarge) {
            if (currentSize >= MAX_SIZE) {
                if (debugLogging) {
                    Log.d("PrintWord", "calculateAdjustedFontSize: already at MAX_SIZE");
                }
                return currentSize;
            }
        } else {
            if (currentSize <= MIN_SIZE) {
                if (debugLogging) {
                    Log.d("PrintWord", "calculateAdjustedFontSize: already at MIN_SIZE");
                }
                return currentSize;
            }
        }

        float newSize;
        if (isEnlarge) {
            // Below 72 the step is 1 (71.5 to 72.5). From 72 up it is 5 (72 to 77), capped so 1636
            // becomes 1638.
            if (currentSize < 72.0f) {
                newSize = currentSize + 1.0f;
            } else {
                newSize = currentSize + 5.0f;
                if (newSize > MAX_SIZE) {
                    newSize = MAX_SIZE;
                }
            }
        } else {
            // At or below 5 the step is 0.5 (5 to 4.5), floored so 1.2 becomes 1.0. Above 5 the
            // step is 1.
            if (currentSize <= 5.0f) {
                newSize = currentSize - 0.5f;
                if (newSize < MIN_SIZE) {
                    newSize = MIN_SIZE;
                }
            } else {
                newSize = currentSize - 1.0f;
                if (newSize < MIN_SIZE) {
                    newSize = MIN_SIZE;
                }
            }
        }

        if (debugLogging) {
            Log.d("PrintWord", "calculateAdjustedFontSize: " + currentSize + " -> " + newSize);
        }
        return newSize;
    }

    /**
     * Hit test for a selection handle, using baseY as the tolerance. A rectangle with y <= 0 never
     * matches.
     */
    public final boolean isPointNearRectangle(float touchX, float touchY, Rectangle rect, boolean isStart) {
        boolean near = false;
        if (rect != null) {
            int rectY = rect.y;
            if (rectY > 0) {
                int rectX = rect.x;
                if (isStart && !FeatureFlags.handleAtTop) {
                    // Unless handleAtTop is set, the start handle is measured from the rectangle's
                    // bottom. A negative height adds nothing.
                    rectY += Math.max(rect.height, 0);
                }
                int tolerance = this.baseY;
                if (isStart) {
                    // The start box reaches a full tolerance left and up and half right and down.
                    // With tolerance 40 and anchor (100, 200), x must be in [60, 120] and y in
                    // [160, 220].
                    if (touchX >= rectX - tolerance) {
                        int half = tolerance / 2;
                        if (touchX <= rectX + half && touchY >= rectY - tolerance && touchY <= rectY + half) {
                            near = true;
                        }
                    }
                    return near;
                }
                int half = tolerance / 2;
                // The end box is mirrored: half left and up, full right and down. The same numbers
                // give x in [80, 140] and y in [180, 240].
                if (touchX >= rectX - half && touchX <= rectX + tolerance && touchY >= rectY - half && touchY <= rectY + tolerance) {
                    near = true;
                }
            }
        }
        return near;
    }

    public final void refreshWordState() {
        if (this.editorHost != null) {
            Object editorWord = this.editorHost.word;
            if (editorWord instanceof Word) {
                ((Word) editorWord).refreshLayout();
            }
        }
    }

    /**
     * Limits a paragraph's left indent to what fits between its margins. The result is always in
     * [0, 7488], and 7488 is also returned when the node or its attribute is missing or on any
     * error. Example: width 12240, margins 1440 + 1440, current indent 720, size 12 gives bullet
     * 360 and 12240 - 2880 - 720 - 360 = 8280, capped to 7488.
     */
    public final int calculateMaxLeftIndent(Document document, long cursorOffset, int currentIndent) {
        try {
            DocumentNode currentNode = document.findNode(cursorOffset);
            if (currentNode != null && currentNode.getAttribute() != null) {
                int pageWidth = AttributeUtil.getAvailableWidth(currentNode.getAttribute());
                int totalIndent = AttributeUtil.getLeftMargin(currentNode.getAttribute());
                int rightMargin = AttributeUtil.getRightMargin(currentNode.getAttribute());
                int usableWidth = pageWidth - totalIndent - rightMargin;
                if (usableWidth < 0) {
                    usableWidth = 0;
                }
                long cursorPos = Math.max(0L, cursorOffset);
                float finalSize = getAttributeDelta(cursorPos);
                // A non-positive size from getAttributeDelta falls back to 12.
                if (finalSize <= 0.0f) {
                    finalSize = 12.0f;
                }
                float m = 20.0f;
                // The reserve is at least 30. Size 12 gives round(12 * 20 * 1.5) = 360.
                int bulletIndentTotal = Math.max(30, Math.round(finalSize * m * 1.5f));
                int maxAvailableIndent = usableWidth - currentIndent - bulletIndentTotal;
                if (maxAvailableIndent < 0) {
                    maxAvailableIndent = 0;
                }
                if (maxAvailableIndent <= DEFAULT_MAX_INDENT) {
                    return maxAvailableIndent;
                }
                return DEFAULT_MAX_INDENT;
            }
        } catch (Throwable e4) {
            Log.e("PrintWord", "calculateMaxLeftIndent: error calculating indent limit, using default", e4);
        }
        return DEFAULT_MAX_INDENT;
    }

    public final void updatePagesAfterEditByRange(long editStart, long editEnd) {
        if (this.editorHost == null) {
            return;
        }
        Object editorWord = this.editorHost.word;
        if (!(editorWord instanceof Word)) {
            return;
        }
        DocumentView documentView = ((Word) editorWord).getPageRoot();
        if (documentView == null) {
            return;
        }

        // Calculate which pages are affected by the edit
        ArrayList<Integer> affectedPageIndices = new ArrayList<>();
        int totalPages = documentView.getPageCount();

        if (this.debugLogging) {
            Log.w("PrintWord", "updatePagesAfterEditByRange: totalPages=" + totalPages);
        }

        for (int i = 0; i < totalPages; i++) {
            HeaderFooter page = documentView.getPage(i);
            if (page != null) {
                long pageStartOffset = page.startOffset;
                long pageEndOffset = page.endOffset;

                // Check if this page overlaps the edit range
                if (pageStartOffset < editEnd && editStart < pageEndOffset) {
                    affectedPageIndices.add(Integer.valueOf(i));
                    if (this.debugLogging) {
                        Log.w("PrintWord", "updatePagesAfterEditByRange: page[" + i + "] affected, " +
                              "range=[" + pageStartOffset + "," + pageEndOffset + "]");
                    }
                }
            }
        }

        if (this.debugLogging) {
            Log.w("PrintWord", "updatePagesAfterEditByRange: affected pages count=" + affectedPageIndices.size() +
                  ", indices=" + affectedPageIndices);
        }

        if (this.debugLogging) {
            Log.w("PrintWord", "updatePagesAfterEditByRange: clearing view cache for affected pages");
        }

        // Caches are reset before any page is invalidated. An error on one page is logged, the
        // remaining pages are still cleared, and all affected pages are still invalidated.
        for (Integer pageIndex : affectedPageIndices) {
            HeaderFooter page = documentView.getPage(pageIndex);
            if (page != null) {
                try {
                    // Clear cached edit attributes for all text elements in this page
                    LayoutNode pageElement = page.rootNode;
                    // Only ParagraphView nodes in the page's top-level chain are walked, down to
                    // line children. Shapes anywhere else keep their cached values.
                    while (pageElement != null) {
                        if (pageElement instanceof ParagraphView) {
                            LayoutNode line = pageElement.firstChild();
                            while (line != null) {
                                LayoutNode element = line.firstChild();
                                while (element != null) {
                                    if (element instanceof ShapeBase) {
                                        ShapeBase shape = (ShapeBase) element;
                                        CharAttributes charAttrs = shape.charAttributes;
                                        if (charAttrs != null) {
                                            charAttrs.cachedFontId = -1;
                                            charAttrs.cachedSize = 0;
                                            charAttrs.cachedBold = false;
                                            charAttrs.cachedItalic = false;
                                            charAttrs.cachedUnderline = false;
                                            charAttrs.cachedColor = Integer.MIN_VALUE;
                                            charAttrs.cachedScale = -1.0f;
                                        }
                                    }
                                    element = element.next();
                                }
                                line = line.next();
                            }
                        }
                        pageElement = pageElement.next();
                    }
                    if (debugLogging) {
                        Log.d("PrintWord", "clearPageEditAttributesCache: cleared edit attributes cache for page");
                    }
                } catch (Exception e) {
                    Log.w("PrintWord", "clearPageEditAttributesCache: error clearing cache", e);
                }
            }
        }

        // Invalidate the affected pages
        for (Integer pageIndex : affectedPageIndices) {
            documentView.invalidatePage(pageIndex);
        }

        if (this.debugLogging) {
            Log.w("PrintWord", "========== updatePagesAfterEditByRange: COMPLETE ==========");
        }
    }

    /**
     * Returns the paragraph alignment at the cursor, or -1 when the cursor is negative or there is
     * no paragraph attribute.
     */
    public final int checkCursorParaAlignState() {
        long cursorOffset = CursorState.getInstance().offset;
        if (this.debugLogging) {
            Log.d("PrintWord", "checkCursorParaAlignState: cursorOffset=" + cursorOffset);
        }
        if (cursorOffset < 0L) {
            cursorOffset = CursorState.getInstance().offset;
        }
        int paraAlignState = -1;
        if (cursorOffset < 0L) {
            return -1;
        }
        DocumentNode paraNode = this.pageRoot.control.getDocument().getNodeAt(cursorOffset);
        if (paraNode != null && paraNode.getAttribute() != null) {
            Attribute2 attribute = paraNode.getAttribute();
            paraAlignState = AttributeUtil.getParaAlign(attribute);
        }
        if (this.debugLogging) {
            Log.d("PrintWord", "checkCursorParaAlignState: paragraph at offset=" + cursorOffset
                    + ", paraAlignState=" + paraAlignState);
        }
        return paraAlignState;
    }

    public final boolean isEditingAllowed() {
        // The global switch overrides the word control check.
        if (Constants.editingDisabled) return false;

        return this.hasWordControl();
    }

    public final void setLayoutEnabled(boolean enabled) {
        if (this.editorHost != null) {
            this.editorHost.controller.editor.setEditable(enabled);
        }
    }

    /**
     * Returns 1 for a numbered list and 0 for a list entry that is not numbered. Returns -1 for a
     * negative cursor, a missing paragraph or attribute, a list id <= 0, or an id without an
     * entry.
     */
    public final int checkCursorParaListState() {
        long cursorOffset = CursorState.getInstance().offset;
        if (this.debugLogging) {
            Log.d("PrintWord", "checkCursorParaListState: cursorOffset=" + cursorOffset);
        }
        if (cursorOffset < 0L) {
            cursorOffset = CursorState.getInstance().offset;
        }
        int state = -1;
        if (cursorOffset < 0L) {
            return -1;
        }
        DocumentNode paraNode = this.pageRoot.control.getDocument().getNodeAt(cursorOffset);
        if (paraNode != null && paraNode.getAttribute() != null) {
            Attribute2 attribute = paraNode.getAttribute();
            int listId = AttributeUtil.getListId(attribute);
            if (listId > 0) {
                FontProvider provider = this.editorHost.controller.fontManager.getFontProvider();
                if (provider != null) {
                    FontEntry entry = provider.findById(listId);
                    if (entry != null) {
                        state = entry.numbered ? 1 : 0;
                    }
                }
            }
        }
        if (this.debugLogging) {
            Log.d("PrintWord", "checkCursorParaListState: paragraph at offset=" + cursorOffset + ", paraListState=" + state);
        }
        return state;
    }

    /**
     * False when there is no root, the document is not a DocumentAdapter, or the lookup fails.
     */
    public final boolean isOffsetInTable(long offset) {
        if (this.pageRoot != null) {
            try {
                if (this.pageRoot.control.getDocument() != null) {
                    Document doc = this.pageRoot.control.getDocument();
                    if (doc instanceof DocumentAdapter) {
                        return ((DocumentAdapter) doc).getElementAt(offset) instanceof TableElement;
                    }
                }
            } catch (Exception e) {
                Log.e("PrintWord",
                        LogMessageBuilder.startWith("isOffsetInTable: error at offset=", ", ", offset).append(e.getMessage()).toString());
            }
        }
        return false;
    }

    /**
     * Records the page item holding offset as the selection start or end. Nothing changes when no
     * page is found, the lookup throws, or the item shown is for another page.
     */
    public final void setSelectionItem(long offset, boolean isStart) {
        APageListView pageListView = this.pageListView;
        if (pageListView != null && offset >= 0L) {
            int pageIndex = -1;
            try {
                pageIndex = this.findPageIndexForOffset(offset);

            } catch (Throwable t) {
                return;
            }
            if (pageIndex < 0) {
                return;
            }

            APageListItem item = pageListView.getPageItem(pageIndex);
            if (item != null && item.getPageIndex() == pageIndex) {
                if (isStart) {
                    this.startItem = item;
                } else {
                    this.endItem = item;
                }
            }
        }
    }


    /**
     * Selects the word under a long press. It returns false, and leaves the highlight untouched,
     * when the point maps to no page or offset, when the text is blank or has no visible
     * characters, when the press is above the line, or on any error.
     */
    public final boolean checkLongPressSetHighLight(float ex, float ey) {
        DocumentView controlHolder = this.pageRoot;
        APageListItem item;
        PageNode pageNode;
        long offset;
        Document document;
        try {
            // (-1, -1) is treated as no point.
            if (!this.isControlReady() || (ex == -1.0F) && (ey == -1.0F)) {
                return false;
            }
            if (this.pageListView == null || !this.hasWordControl()) {
                return false;
            }
            item = this.getPageItemAtPoint(ex, ey);
            if (item == null) {
                return false;
            }
            pageNode = controlHolder.getPage(item.getPageIndex());
            if (pageNode == null) {
                return false;
            }
            float zoom = this.pageListView.getZoom();
            // Converts screen to page coordinates. For example, ex 300, item left 100, zoom 2 and
            // page x 0 give 100.
            int pageX = (int) ((ex - item.getLeft()) / zoom) + pageNode.x;
            int pageY = (int) ((ey - (float) item.getTop()) / zoom) + pageNode.y;
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: coordinate conversion - ex=" + ex + ", ey=" + ey +
                      ", itemLeft=" + item.getLeft() + ", itemTop=" + item.getTop() +
                      ", zoom=" + zoom + ", pvX=" + pageNode.x + ", pvY=" + pageNode.y +
                      ", pageX=" + pageX + ", pageY=" + pageY);
            }
            offset = pageNode.viewToModel(pageX, pageY);
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: offset = " + offset);
            }
            if (offset < 0L) {
                return false;
            }
            document = controlHolder.control.getDocument();
        } catch (Exception e) {
            Log.e("PrintWord", "checkLongPressSetHighLight: e2", e);
            return false;
        }
        if (document == null) {
            return false;
        }

        try {
            String pressText = document.getLeafAt(offset).getText();
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: pressText = " + pressText);
            }

            if (pressText == null || pressText.trim().isEmpty()) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selected text is empty or whitespace only");
                }
                return false;
            }

            if (!ScanHelpers.hasVisibleChars(pressText)) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selected text has no valid content");
                }
                return false;
            }

            Rectangle hitRect = new Rectangle();
            controlHolder.positionAt(offset, hitRect, false);
            Rectangle caret = new Rectangle();
            caret = this.modelToView(item.getPageIndex(), offset, caret, false);
            if (caret != null) {
                int caretXOnPage = (int) ((double) caret.x - pageNode.x);
                int caretYOnPage = (int) ((double) caret.y - pageNode.y);

                if (caretXOnPage < 0) caretXOnPage = 0;
                if (caretYOnPage < 0) caretYOnPage = 0;

                // Floors the zoom so a zero or negative value cannot collapse or flip the
                // coordinates.
                float safeZoom = Math.max(this.pageListView.getZoom(), 0.0001F);
                int caretScreenX = item.getLeft() + (int) ((float) caretXOnPage * safeZoom);
                int caretScreenY = item.getTop() + (int) ((float) caretYOnPage * safeZoom);

                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: screenAnchorX = " + caretScreenX + ", screenAnchorY = " + caretScreenY + ", ex = " + ex + ", ey = " + ey);
                }

                int charHeight = (int) Math.max((double) caret.height * safeZoom, 0.0D);

                // The tolerance is the larger of half the scaled character height and 8 scaled
                // units. Height 20 at zoom 1.5 gives max(15, 12) = 15.
                int baselineOffset = Math.max(charHeight / 2, (int) (safeZoom * 8.0f));

                float deltaY = caretScreenY - ey;
                Log.w("BugTrace", "checkLongPressSetHighLight tolerance: ey=" + ey + ", screenAnchorY=" + caretScreenY + ", deltaY=" + deltaY + ", charH=" + charHeight + ", tolerance=" + baselineOffset);

                // A press too far above the caret's line is not on the text
                if (ey < (float) (caretScreenY - baselineOffset)) {
                    if (this.debugLogging) {
                        Log.e("PrintWord", "checkLongPressSetHighLight: invalid press, deltaY=" + deltaY + ", tolerance=" + baselineOffset);
                    }
                    return false;
                }
            }

            long selectStart = this.findWordBoundaryStart(offset, document);
            long selectEnd = this.findWordBoundaryEnd(offset, document);
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: selectStart = " + selectStart + ", selectEnd = " + selectEnd);
            }
            // The word range must be non-empty and start at or after 0.
            if (selectStart < 0L || selectEnd <= selectStart) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: invalid boundary range");
                }
                return false;
            }

            String selectedText = document.getText(selectStart, selectEnd);
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: selectedText from document.getText() = '" + selectedText + "'");
            }

            // The leaf text was checked above. This check repeats the same test on the exact word
            // that will be selected.
            if (selectedText == null || selectedText.trim().isEmpty()) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selected text is empty or whitespace only");
                }
                return false;
            }

            if (!ScanHelpers.hasVisibleChars(selectedText)) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selected text has no valid content");
                }
                return false;
            }

            Word word = (Word) controlHolder.getControl().getView();
            Highlight highlight = word.getHighlight();

            if (highlight == null) {
                return false;
            }

            // The cursor is cleared before the highlight is set, so the selection stands without a
            // caret.
            CursorState.getInstance().setOffset(-1L, true);
            highlight.reset();
            highlight.setSelectStart(selectStart);
            highlight.setSelectEnd(selectEnd);
            // Both handles start on the pressed page item. The drag begins at the word's bounds
            // with no last offset.
            this.startItem = item;
            this.endItem = this.startItem;
            this.anchorOffset = selectStart;
            this.dragEndOffset = selectEnd;
            this.dragging = true;
            this.lastOffset = -1L;
            return true;
        } catch (Exception e) {
            Log.e("PrintWord", "checkLongPressSetHighLight: error validating selected text", e);
            return false;
        }
    }

    /**
     * True only if the first visible child showing pageIndex intersects the list's bounds. A
     * zero-sized list, no children, or an error all count as not visible.
     */
    public final boolean isPageIndexActuallyVisible(int pageIndex) {
        if (this.pageListView == null) {
            return false;
        }
        int viewWidth = this.pageListView.getWidth();
        int viewHeight = this.pageListView.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        int childCount = this.pageListView.getChildCount();
        if (childCount <= 0) {
            return false;
        }

        Rect viewportRect = new Rect(0, 0, viewWidth, viewHeight);
        Rect childRect = new Rect();

        for (int i = 0; i < childCount; i++) {
            View child = this.pageListView.getChildAt(i);
            if (child instanceof APageListItem && child.getVisibility() == VISIBLE) {
                APageListItem item = (APageListItem) child;
                if (item.getPageIndex() == pageIndex) {
                    boolean visible = false;
                    try {
                        item.getHitRect(childRect);
                        visible = Rect.intersects(viewportRect, childRect);
                        if (debugLogging) {
                            Log.d("PrintWord",
                                    "isPageIndexActuallyVisible: page=" + pageIndex +
                                            ", hitRect=[" + childRect.left + "," + childRect.top + "," + childRect.right + "," + childRect.bottom + "]" +
                                            ", visibleRect=[" + viewportRect.left + "," + viewportRect.top + "," + viewportRect.right + "," + viewportRect.bottom + "]" +
                                            ", intersects=" + visible + ", childCount=" + childCount);
                        }
                    } catch (Throwable t) {
                        Log.w("PrintWord",
                                "isPageIndexActuallyVisible: failed to check visibility, treat as NOT visible. page=" + pageIndex,
                                t);
                        return false;
                    }
                    return visible;
                }
            }
        }
        return false;
    }
}
