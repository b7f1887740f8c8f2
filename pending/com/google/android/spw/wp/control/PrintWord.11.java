package com.google.android.spw.wp.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.Control;
import com.google.android.spw.system.DrawableProvider;
import com.google.android.spw.system.MainControl;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import config.FeatureFlags;

import edit.WordEditor;

import fontstate.FontInfoState;

import layout.AbstractView;
import layout.CharAttributes;
import layout.IView;

import listener.PageListListener;

import listformat.ListFormat;

import model.AttrManager;
import model.Document;
import model.Element;
import model.LeafElement;
import model.ParagraphElement;

import numbering.ListTable;

import select.Highlight;

import tables.TableDocument;
import tables.TableElement;

import undo.FormatOperation;

import wordcontrol.WordControl;

import wpview.LeafView;
import wpview.PageRoot;
import wpview.PageView;
import wpview.TableRowView;

/**
 * Hosts the page list for a word document and answers its listener callbacks. Formatting flags for
 * the current selection are cached in mAttributeStates.
 */
public class PrintWord extends FrameLayout implements PageListListener {
    public final boolean DEBUG;
    public final Rect bounds;
    public final Rect visibleRect;
    public final Rectangle[] selectRectangles;
    public final Rectangle selectStartRectangle;
    public final Rectangle selectEndRectangle;
    public float downX;
    public final ClickHandler clickHandler;
    public float downX2;
    public float downY2;
    public float downY;
    public boolean clickBlocked;
    public long clickBlockStart;
    public long clickBlockEnd;
    public volatile boolean pendingUpdate;
    public volatile long pendingUpdateTime;
    public volatile boolean pendingRefresh;
    public volatile long pendingRefreshTime;
    // underline, strikeline, highlight, bold, italic
    public volatile boolean[] mAttributeStates;
    public int lastDrawnPageNumber;
    public int lastDrawnPageCount;
    public WordControl editorHost;
    public PageRoot pageRoot;
    public APageListView listView;
    public int displayMode;
    public Paint pageNumberPaint;

    public final void getFontInfoFromSelection(Highlight highlight) {
        try {
            if (this.listView == null || this.pageRoot == null) {
                return;
            }
            if (!hasWordControl()) {
                return;
            }
            long start = highlight.getStartOffset();
            long end = highlight.getEndOffset();
            // Swap the ends so a selection dragged backwards yields the same range as a forward
            // one.
            if (start > end) {
                long tmp = start;
                start = end;
                end = tmp;
            }
            // When the selection reaches the end of the document, the last character is left out
            // of the scan. For example, with a document length of 10, a selection of [4, 10] reads
            // offsets 4 through 8 only. A zero-length document is left as is.
            if (end == this.pageRoot.container.getDocument().getLength() && end > 0) {
                end--;
            }
            ArrayList fontIndexList = new ArrayList();
            ArrayList fontSizeList = new ArrayList();

            ArrayList textColorList = new ArrayList();
            ArrayList bgColorList = new ArrayList();
            ArrayList boldStates  = new ArrayList();
            ArrayList italicStates = new ArrayList();
            ArrayList underlineStates = new ArrayList();
            ArrayList strikelineStates = new ArrayList();
            ArrayList paraAlignList = new ArrayList();
            ArrayList paraNumList = new ArrayList();

            int leafViewCount = 0;
            int tableLeafCount = 0;
            
            // Scan per character with an exclusive end. An empty selection collects nothing.
            for (long offset = start; offset < end; offset++) {
                CharAttributes attr = getCharAttributes(offset);
                if (attr != null) {
                    extractCharAttributes(attr, fontIndexList, fontSizeList,
                            textColorList, bgColorList, boldStates, italicStates,
                            underlineStates, strikelineStates);
                    leafViewCount++;
                    if (isOffsetInTable(offset)) {
                        tableLeafCount++;
                    }
                }
            }
            
            if (DEBUG) {
                int normalLeafCount = leafViewCount - tableLeafCount;
                Log.d("PrintWord", "getFontInfoFromSelection: processed "
                        + leafViewCount + " LeafViews (table: " + tableLeafCount
                        + ", normal: " + normalLeafCount + ") in range [" + start + ", "
                        + end + "]");
            }
            
            long paraOffset = start;
            // Walk paragraph by paragraph rather than per character, jumping to each paragraph's
            // end offset. Alignment and list kind are collected once per distinct value.
            while (paraOffset < end) {
                Element selectStartView = this.pageRoot.container.getDocument().getParagraph(paraOffset);
                if (selectStartView == null || selectStartView.getAttribute() == null) {
                    break;
                }
                int paraAlign = AttrManager.getParaAlignment(selectStartView.getAttribute());
                if (!paraAlignList.contains(paraAlign)) {
                    paraAlignList.add(paraAlign);
                }
                int paraList = AttrManager.getParaListId(selectStartView.getAttribute());
                // -1 when the paragraph has no resolvable list format
                int base = -1;
                if (paraList > 0) {
                    WordControl me = this.editorHost;
                    if (me != null) {
                        ListTable info = me.mainControl.listSource.getListTable();
                        if (info != null) {
                            ListFormat ni = info.getListFormat(paraList);
                            if (ni != null) {
                                // 1 marks a bullet list, 0 any other list format found, and -1
                                // stays when none resolves.
                                base = ni.isBullet ? 1 : 0;
                            }
                        }
                    }
                }
                if (!paraNumList.contains(base)) {
                    paraNumList.add(base);
                }
                long paraEnd = selectStartView.getEndOffset();
                // Stop when a paragraph's end does not move past the current offset; otherwise the
                // walk would revisit the same paragraph forever.
                if (paraEnd <= paraOffset) {
                    break;
                }
                paraOffset = paraEnd;
            }
            FontInfoState fontInfo = FontInfoState.getInstance();
            mAttributeStates[0] = FontInfoState.allMatch(underlineStates, 1);
            mAttributeStates[1] = FontInfoState.allMatch(strikelineStates, 1);
            // Highlight is on only when the first character has a background colour other than -1
            // and every collected background colour equals that first one. An empty list gives
            // false.
            mAttributeStates[2] = !bgColorList.isEmpty()
                && ((Integer) bgColorList.get(0)).intValue() != -1
                && (!bgColorList.isEmpty()
                    ? FontInfoState.allMatch(bgColorList, ((Integer) bgColorList.get(0)).intValue())
                    : false);

            mAttributeStates[3] = FontInfoState.allMatch(boldStates, 1);
            mAttributeStates[4] = FontInfoState.allMatch(italicStates, 1);
            
            if (DEBUG) {
                Log.d("PrintWord", "getFontInfoFromSelection: data statistics - fontIndexes="
                        + fontIndexList.size()
                        + ", fontSizes=" + fontSizeList.size() 
                        + ", textColors=" + textColorList.size() 
                        + ", bgColors=" + bgColorList.size()
                        + ", boldStates=" + boldStates.size() 
                        + ", italicStates=" + italicStates.size()
                        + ", underlineStates=" + underlineStates.size()
                        + ", strikeStates=" + strikelineStates.size()
                        + ", paraAlignStates=" + paraAlignList.size()
                        + ", paraNumStates=" + paraNumList.size());
                Log.d("PrintWord", "getFontInfoFromSelection: attr states - underline="
                        + mAttributeStates[0] + ", strikeline=" + mAttributeStates[1] + ", highlight="
                        + mAttributeStates[2] + ", bold=" + mAttributeStates[3] + ", italic="
                        + mAttributeStates[4] );
                if (!fontIndexList.isEmpty()) {
                    Log.d("PrintWord", "getFontInfoFromSelection: fontIndexList=" + fontIndexList);
                }
            }
            // The lists replace the shared singleton's fields as they are, with no copy made, and
            // only after the flags have been set.
            fontInfo.fontSizes = fontSizeList;
            fontInfo.boldStates = boldStates;
            fontInfo.italicStates = italicStates;
            fontInfo.underlineStates = underlineStates;
            fontInfo.strikeStates = strikelineStates;
            fontInfo.fontIndexes = fontIndexList;
            fontInfo.textColors = textColorList;
            fontInfo.bgColors = bgColorList;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintWord", "getFontInfoFromSelection: error - " + e.getMessage());
        }
    }

    public final void redoFontSizeOperation(WordEditor selectWp, FormatOperation undoOperation) {
        if (undoOperation.getRecords() == null || undoOperation.getRecords().isEmpty()) {
            if (undoOperation.sizeValue == null || undoOperation.sizeValue.isEmpty()) {
                Log.w("PrintWord", "redoFontSizeOperation: No size data");
            } else {
                // This parse is outside any try, so a malformed size value here propagates to the
                // caller.
                float size = Float.parseFloat(undoOperation.sizeValue);
                if (DEBUG) {
                    Log.d("PrintWord", "redoFontSizeOperation: Applying entire range size=" + size);
                }
                selectWp.applyFontSizeInRange(undoOperation.start, undoOperation.end, size, false);
            }
        } else {
            // Iterate over a snapshot of the records.
            List<String> undoOpList = new ArrayList<>(undoOperation.getRecords());
            for (String str : undoOpList) {
                try {
                    // A record is colon separated, "start:end:x:value", and needs at least four
                    // fields; the third field is not read. For example, "3:9:0:12.5" applies size
                    // 12.5 to [3, 9]. A record that fails to parse is logged and skipped, and the
                    // remaining records still run.
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        float size2 = Float.parseFloat(parts[3]);
                        if (DEBUG) {
                            Log.d("PrintWord", "redoFontSizeOperation: Applying [" + start + "," + end + "] size=" + size2);
                        }
                        selectWp.applyFontSizeInRange(start, end, size2, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoFontSizeOperation: Failed to parse record: " + str, e);
                }
            }
        }
        // Pages are refreshed over the operation's overall range, even when the individual records
        // cover narrower spans.
        updatePagesAfterEditByRange(undoOperation.start, undoOperation.end);
    }

    @Override
    public final void onZoomChange(float zoom) {
        MainControl mainControl = editorHost.mainControl;
    }

    /**
     * Returns -1 as a sentinel when the document, paragraph, leaf or either attribute set is
     * missing, or when anything is thrown.
     */
    public final float getAttributeDelta(long offset) {
        Element elementAt;
        PageRoot selectMoveDocumentModel = this.pageRoot;
        Element position = null;
        if (selectMoveDocumentModel != null) {
            try {
                if (selectMoveDocumentModel.container.getDocument() != null) {
                    Element selectElementAt1 = selectMoveDocumentModel.container.getDocument().getParagraph(offset);
                    if (selectElementAt1 == null) {
                        return -1.0f;
                    }
                    if (selectElementAt1 instanceof ParagraphElement) {
                        elementAt = ((ParagraphElement) selectElementAt1).getLeafElement(offset);
                        position = elementAt;
                    }
                    if (position == null || selectElementAt1.getAttribute() == null || position.getAttribute() == null) {
                        return -1.0f;
                    }
                    return AttrManager.getAttributeDelta(selectElementAt1.getAttribute(), position.getAttribute());
                }
            } catch (Throwable ignored) {
            }
        }
        return -1.0f;
    }

    public final void redoHighlightOperation(WordEditor selectWp, FormatOperation undoOperation) {
        // Unlike the other redo methods, there is no whole-range fallback here. Without records
        // nothing is applied, but the pages are still refreshed.
        if (undoOperation.getRecords() == null || undoOperation.getRecords().isEmpty()) {
            Log.w("PrintWord", "redoHighlightOperation: No origin data");
        } else {
            List<String> undoOpList = new ArrayList<>(undoOperation.getRecords());
            for (String str : undoOpList) {
                try {
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        int highlightColor = Integer.parseInt(parts[3]);
                        if (DEBUG) {
                            Log.d("PrintWord", "redoHighlightOperation: Applying [" + start + "," + end + "] color=" + highlightColor);
                        }
                        selectWp.applyHighlightColorInRange(start, end, highlightColor, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoHighlightOperation: Failed to parse record: " + str, e);
                }
            }
        }
        updatePagesAfterEditByRange(undoOperation.start, undoOperation.end);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        MainControl mainControl = editorHost.mainControl;
        int pageNumber = listView.getCurrentPageNumber();
        // The label shows the root's raw page count, while the tracking below uses getPageCount,
        // which is never below 1.
        String str = String.valueOf(pageNumber + " / " + pageRoot.getPageCount());
        int textWidth = (int) pageNumberPaint.measureText(str);
        int textHeight = (int) (pageNumberPaint.descent() - pageNumberPaint.ascent());
        // Centre the page label horizontally just above the bottom edge. For example, a 1080 by
        // 1920 view with text 100 wide and 40 high gives x = 490 and y = 1860. The background then
        // spans 480 to 600 across and 1850 to 1910 down.
        int x = (getWidth() - textWidth) / 2;
        int height = getHeight() - textHeight;
        int y = height - 20;
        Drawable drawable = DrawableProvider.getPageNumberBackground();
        drawable.setBounds(x - 10, height - 30, textWidth + x + 10, textHeight + y + 10);
        drawable.draw(canvas);
        // Subtracting the ascent, which is negative, moves the baseline down so the text's top
        // sits at y.
        canvas.drawText(str, x, (int) (y - pageNumberPaint.ascent()), pageNumberPaint);
        if (this.lastDrawnPageNumber != listView.getCurrentPageNumber() || this.lastDrawnPageCount != getPageCount()) {
            this.lastDrawnPageNumber = listView.getCurrentPageNumber();
            this.lastDrawnPageCount = getPageCount();
        }
    }

    @Override
    public final APageListItem createPageListItem(int index) {
        Rect pageRect = this.getPageRect(index);
        int width = pageRect.width();
        int height = pageRect.height();
        // The item takes its size from the page rectangle at this index and shares this view's
        // control and the list's page root.
        WPPageListItem item = new WPPageListItem(this.listView, width, height);
        item.initialized = true;
        item.control = this.editorHost;
        item.pageRoot = (PageRoot) this.listView.getModel();
        return item;
    }

    public final float getEdgeOffset(boolean isStartPoint) {
        float edgeOffset;
        // The start point measures from bounds and the end point from visibleRect. Both stay one
        // pixel inside the edge. For example, a top of 0 gives 1.0, and with startEdgeAtBottom a
        // bottom of 500 gives 499.0.
        Rect edgeRange = isStartPoint ? this.bounds : this.visibleRect;
        // An empty or missing rectangle yields -1. Otherwise the result is clamped at 0.
        if (edgeRange == null || edgeRange.isEmpty()) {
            return -1.0f;
        }
        if (isStartPoint) {
            edgeOffset = FeatureFlags.startEdgeAtBottom
                ? edgeRange.bottom - 1.0f
                : ((float) edgeRange.top) + 1.0f;
        } else {
            edgeOffset = ((float) edgeRange.top) + 1.0f;
        }
        return edgeOffset < 0.0f ? 0.0f : edgeOffset;
    }

    public final void redoItalicOperation(WordEditor selectWp, FormatOperation undoOperation) {
        boolean italic;
        if (undoOperation.getRecords() == null || undoOperation.getRecords().isEmpty()) {
            italic = undoOperation.enabled;
            if (DEBUG) {
                Log.d("PrintWord", "redoItalicOperation: Applying entire range italic=" + italic);
            }
            selectWp.applyItalicInRange(undoOperation.start, undoOperation.end, italic, false);
        } else {
            List<String> undoOpList = new ArrayList<>(undoOperation.getRecords());
            for (String str : undoOpList) {
                try {
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        // Boolean.parseBoolean returns true only for "true" in any case. Any other
                        // text, such as "1", means not italic rather than an error.
                        italic = Boolean.parseBoolean(parts[3]);
                        if (DEBUG) {
                            Log.d("PrintWord", "redoItalicOperation: Applying [" + start + "," + end + "] italic=" + italic + " (from: " + parts[3] + ")");
                        }
                        selectWp.applyItalicInRange(start, end, italic, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoItalicOperation: Failed to parse record: " + str, e);
                }
            }
        }
        updatePagesAfterEditByRange(undoOperation.start, undoOperation.end);
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    /**
     * Returns null when there is no document or no leaf element at the offset. A missing page root
     * surfaces as a caught exception and also gives null.
     */
    public final LeafElement getLeafDocumentFromOffset(long offset) {
        PageRoot selectPageRoot = this.pageRoot;
        try {
            Document doc = selectPageRoot.container.getDocument();
            if (doc == null) {
                return null;
            }
            Element elem = doc.getLeaf(offset);
            if ((elem instanceof LeafElement)) {
                return (LeafElement) elem;
            }
            if (DEBUG) {
                Log.d("PrintWord", "getLeafDocumentFromOffset: no LeafView found at offset=" + offset);
                return null;
            }
            return null;
        } catch (Exception e) {
            Log.e("PrintWord", "getLeafDocumentFromOffset: error at offset=" + offset + ", " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public final void redoStrikeThroughOperation(WordEditor selectWp, FormatOperation undoOperation) {
        boolean strikethrough;
        if (undoOperation.getRecords() == null || undoOperation.getRecords().isEmpty()) {
            strikethrough = undoOperation.enabled;
            if (DEBUG) {
                Log.d("PrintWord", "redoStrikeThroughOperation: Applying entire range strike=" + strikethrough);
            }
            selectWp.applyStrikeThroughInRange(undoOperation.start, undoOperation.end, strikethrough, false);
        }
        else {
            List<String> undoOpList = new ArrayList<>(undoOperation.getRecords());
            for (String str : undoOpList) {
                try {
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        // Only "true", in any case, turns strikethrough on; any other text turns
                        // it off without failing.
                        strikethrough = Boolean.parseBoolean(parts[3]);
                        if (DEBUG) {
                            Log.d("PrintWord", "redoStrikeThroughOperation: Applying [" + start + "," + end + "] strike=" + strikethrough + " (from: " + parts[3] + ")");
                        }
                        selectWp.applyStrikeThroughInRange(start, end, strikethrough, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoStrikeThroughOperation: Failed to parse record: " + str, e);
                }
            }
        }
        updatePagesAfterEditByRange(undoOperation.start, undoOperation.end);
    }

    @Override
    public final void refreshStatus() {
        this.editorHost.dispatchAction(20, null);
    }

    /**
     * Returns null when there is no page root, when no leaf view covers the offset, or on any
     * exception.
     */
    public final LeafView getLeafViewFromOffset(long offset) {
        PageRoot selectPageRoot = this.pageRoot;
        if (selectPageRoot != null) {
            try {
                IView elem = selectPageRoot.getView(offset, 7, false);
                if ((elem instanceof LeafView)) {
                    return (LeafView) elem;
                }
                Document doc = selectPageRoot.container.getDocument();
                boolean isTable = (doc instanceof TableDocument);
                // outside the direct lookup, search inside the table row at this offset
                if (isTable) {
                    if (((TableDocument) doc).getElement(offset) instanceof TableElement) {
                        IView row = selectPageRoot.getView(offset, 9, false);
                        if ((row instanceof TableRowView)) {
                            IView cell = ((AbstractView) row).getView(offset, 7, false);
                            if ((cell instanceof LeafView)) {
                                if (DEBUG) {
                                    Log.d("PrintWord", "getLeafViewFromOffset: found LeafView in table at offset=" + offset);
                                }
                                return (LeafView) cell;
                            }
                        }
                    }
                }
                if (DEBUG) {
                    Log.d("PrintWord", "getLeafViewFromOffset: no LeafView found at offset=" + offset);
                    return null;
                }
                return null;
            } catch (Exception e) {
                Log.e("PrintWord", "getLeafViewFromOffset: error at offset=" + offset + ", " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public final void redoUnderlineOperation(WordEditor selectWp, FormatOperation undoOperation) {
        if (undoOperation.getRecords() == null || undoOperation.getRecords().isEmpty()) {
            boolean underline = undoOperation.enabled;
            if (DEBUG) {
                Log.d("PrintWord", "redoUnderlineOperation: Applying entire range underline=" + underline);
            }
            selectWp.applyUnderlineInRange(undoOperation.start, undoOperation.end, underline, false);
        } else {
            List<String> undoOpList = new ArrayList<>(undoOperation.getRecords());
            for (String str : undoOpList) {
                try {
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        int underlineValue = Integer.parseInt(parts[3]);
                        // Any positive underline type counts as underlined. For example, a type of
                        // 2 turns underline on and 0 turns it off. A non-numeric type throws, and
                        // that record is skipped.
                        boolean underline2 = underlineValue > 0;
                        if (DEBUG) {
                            Log.d("PrintWord", "redoUnderlineOperation: Applying [" + start + "," + end + "] underline=" + underline2 + " (type: " + underlineValue + ")");
                        }
                        selectWp.applyUnderlineInRange(start, end, underline2, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoUnderlineOperation: Failed to parse record: " + str, e);
                }
            }
        }
        updatePagesAfterEditByRange(undoOperation.start, undoOperation.end);
    }

    public Control getControl() {
        return editorHost;
    }

    public int getCurrentPageIndex() {
        // Returns -1 until the list view exists.
        if (this.listView == null) {
            return -1;
        }
        return this.listView.getCurrentIndex();
    }

    public int getCurrentPageNumber() {
        return this.listView.getCurrentPageNumber();
    }

    public PageView getCurrentPageView() {
        PageView resultPageView = null;
        APageListItem cur = this.listView.getCurrentPageView();
        if (cur != null) {
            resultPageView = this.pageRoot.getPageView(cur.getPageIndex());
        }
        return resultPageView;
    }

    public int getFitSizeState() {
        return this.listView.getFitSizeState();
    }

    public float getFitZoom() {
        return this.listView.getFitZoom();
    }

    public APageListView getListView() {
        return this.listView;
    }

    @Override
    public Rectangle[] getLongPressRectangleOnScreen() {
        // Both press coordinates must be positive. The same zero-sized rectangle is returned as
        // both the start and the end.
        if (this.downX2 <= 0.0f) {
            return null;
        }
        if (this.downY2 <= 0.0f) {
            return null;
        }
        Rectangle rectangle = new Rectangle();
        rectangle.x = (int) this.downX2;
        rectangle.y = (int) this.downY2;
        return new Rectangle[]{rectangle, rectangle};
    }

    @Override
    public Object getModel() {
        return this.pageRoot;
    }

    @Override
    public int getPageCount() {
        // Never below 1, so a document with no laid-out pages still counts as one page.
        return Math.max(this.pageRoot.getPageCount(), 1);
    }

    @Override
    public byte getPageListViewMovingPosition() {
        MainControl mainControl = this.editorHost.mainControl;
        return 1;
    }

    public int getSavedPageCount() {
        return 0;
    }

    @Override
    public Rectangle[] getSelectRectangleOnScreen() {
        Rectangle paramRectanlge = this.selectStartRectangle;
        // The same array is reused on every call, holding the start rectangle and then the end
        // rectangle.
        this.selectRectangles[0] = paramRectanlge;
        this.selectRectangles[1] = this.selectEndRectangle;
        return this.selectRectangles;
    }

    @Override
    public String getSelectText() {
        String selectText = null;
        if (hasWordControl()) {
            PageRoot selectMoveDocumentModel = this.pageRoot;
            if (((Word) selectMoveDocumentModel.getControl().getView()).getHighlight() != null) {
                selectText = ((Word) selectMoveDocumentModel.getControl().getView()).getHighlight().getSelectText();
            }
        }
        return selectText;
    }

    public List<Integer> getSelectTextBgColors() {
        List<Integer> bgColors = null;
        if (hasWordControl()) {
            bgColors = FontInfoState.getInstance().bgColors;
        }
        return bgColors;
    }

    public List<Integer> getSelectTextFontColors() {
        List<Integer> fontColors = null;
        if (hasWordControl()) {
            fontColors = FontInfoState.getInstance().textColors;
        }
        return fontColors;
    }

    /**
     * Get actual font names of the current selection
     * Returns a list of unique font names for all characters in the selection
     */
    public List<String> getSelectTextFontNames() {
        List<String> fontNames = new ArrayList<>();
        
        // Without a selection, or without a word control, the current font's name is returned
        // alone, or an empty list when that name is empty.
        if (!hasWordControl() || !hasSelection()) {
            // If there is no selection, return the current font
            int currentFontIndex = FontInfoState.getInstance().currentFontIndex;
            String currentFontName = FontInfoState.getInstance().getFontName(currentFontIndex);
            if (currentFontName != null && !currentFontName.isEmpty()) {
                fontNames.add(currentFontName);
                if (DEBUG) {
                    Log.d("PrintWord", "getSelectTextFontNames: found font - curSetFontIndex=" + currentFontIndex + ", name=" + currentFontName);
                }
            }
            return fontNames;
        }

        try {
            Word word = (Word) this.pageRoot.getControl().getView();
            long startOffset = word.getHighlight().getStartOffset();
            long endOffset = word.getHighlight().getEndOffset();
            
            // Use a Set to store unique font indices
            HashSet<Integer> fontIndices = new HashSet<>();
            
            // Iterate through the selection range, one leaf view at a time
            int leafViewCount = 0;
            int tableLeafCount = 0;
            // The offsets are not swapped here, so when the start lies after the end the loop does
            // not run and the list stays empty.
            for (long off = startOffset; off < endOffset; off++) {
                boolean isLeafInTable = isOffsetInTable(off);
                LeafView leafView = getLeafViewFromOffset(off);
                if (leafView != null) {
                    CharAttributes attr = leafView.charAttributes;
                    if (attr != null) {
                        int fontIndex = attr.fontIndex;
                        // If this font index hasn't been processed yet, add it to the list
                        if (!fontIndices.contains(fontIndex)) {
                            fontIndices.add(fontIndex);
                            String fontName = FontInfoState.getInstance().getFontName(fontIndex);
                            if (fontName != null && !fontName.isEmpty()) {
                                fontNames.add(fontName);
                                leafViewCount++;
                                if (isLeafInTable) {
                                    tableLeafCount++;
                                }
                                if (DEBUG) {
                                    String tableMarker = isLeafInTable ? " (in table)" : "";
                                    Log.d("PrintWord", "getSelectTextFontNames: found font - index=" + fontIndex + ", name=" + fontName + tableMarker);
                                }
                            }
                        }
                    }
                    long leafEnd = leafView.endOffset;
                    long next = leafEnd > off ? leafEnd : off + 1;
                    // Subtract one because the loop's own increment follows, so the scan resumes
                    // exactly at the leaf's end offset. For example, a leaf spanning [4, 10) seen
                    // at offset 4 sets off to 9, and the next pass reads offset 10. When the end
                    // offset does not pass the current offset, the scan still moves forward by
                    // one, so it cannot loop forever.
                    off = next - 1;  // -1 because the loop will++
                }
            }
            
            if (DEBUG) {
                int normalLeafCount = leafViewCount - tableLeafCount;
                Log.d("PrintWord", "getSelectTextFontNames: processed " + leafViewCount + " LeafViews (table: " + tableLeafCount + ", normal: " + normalLeafCount + ") in range [" + startOffset + ", " + endOffset + "]");
                Log.d("PrintWord", "getSelectTextFontNames: found " + fontNames.size() + " different fonts");
            }
        } catch (Exception e) {
            Log.e("PrintWord", "getSelectTextFontNames error: " + e.getMessage());
        }
        
        return fontNames;
    }

}
