package app.layout;

import android.os.Handler;
import android.util.Log;

import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.Word;

import java.util.ArrayList;

import model.Attribute2;
import model.AttributeReader;
import model.AttributeUtil;
import model.Document;
import model.DocumentNode;
import model.ElementList;
import model.LeafElement;
import model.SectionElement;
import render.CharAttributes;
import render.HeaderFooter;
import render.LayoutContext;
import render.LayoutContext2;
import render.LayoutNode;
import render.Line;
import ui.ZoomHelper;
import wp.WPDocument;

@SuppressWarnings({"SameParameterValue"})
public final class PageLayouter {

    private static final String TAG = "WPLayouter";

    public final boolean debugLogging;
    public TableLayout completedPage;
    public TableLayout cursorA;
    public DocumentView pageContainer;
    public transient volatile PageNode currentPage;
    public transient DeferredTask callback;
    public transient Handler handler;
    public Document document;
    public LayoutContext layoutCursor;
    public LayoutContext2 pageGeometry;
    public Line frameState;
    public long layoutOffset;
    // Volatile so that a write made on one thread is visible to backLayout, which may run on a
    // different thread.
    public transient volatile boolean incrementalInProgress;
    public transient long lastLayoutTime;
    public transient int incrementalBuiltPages;
    public transient boolean layoutFailed;
    // The number of pages removed in a row by backLayout because they were empty and did not
    // advance. Five or more sets layoutFailed.
    public transient int consecutiveEmptyDeleteCount;
    public ParagraphView breakPara;
    public LayoutCache headPage;
    public LayoutCache firstPageHeaderView;
    public LayoutCache footerView;
    public DocumentNode currentElement;
    public boolean hasPendingPage;
    public boolean finalizing;
    public int pageCount;
    public final ArrayList floatingFrames;
    public volatile boolean crossPageChanged;
    public int floatingCount;

    public PageLayouter(DocumentView view) {
        debugLogging = false;
        crossPageChanged = false;
        pageCount = 1;
        floatingCount = 0;
        floatingFrames = new ArrayList();
        incrementalInProgress = false;
        lastLayoutTime = 0L;
        incrementalBuiltPages = 0;
        layoutFailed = false;
        consecutiveEmptyDeleteCount = 0;
        pageContainer = view;
        layoutCursor = new LayoutContext();
        layoutCursor.state = 0;
        pageGeometry = new LayoutContext2();
        frameState = new Line();
        cursorA = new TableLayout(null);
        completedPage = new TableLayout(null);
    }

    // Returns true as soon as any checked attribute key holds a value other than its unset or
    // default value. Returns false for null.
    public static boolean hasModelAttributes(Attribute2 attribute) {
        if (attribute == null) {
            return false;
        }

        try {
            int charHighlight = ((AttributeReader) attribute).getValue((short) 11, true);
            // A highlight counts only if it is not -1, 0 or Integer.MIN_VALUE and has bits set
            // above the low 24. For example, 0x00FF0000 does not count, and 0xFFFF0000 does.
            if (charHighlight != -1 && charHighlight != 0 && charHighlight != Integer.MIN_VALUE && (charHighlight & ~0xFFFFFF) != 0) {
                return true;
            }

            if (((AttributeReader) attribute).getValue((short) 8, true) > 0) {
                return true;
            }

            if (((AttributeReader) attribute).getValue((short) 6, true) == 1) {
                return true;
            }

            if (((AttributeReader) attribute).getValue((short) 4, true) == 1) {
                return true;
            }

            if (((AttributeReader) attribute).getValue((short) 5, true) == 1) {
                return true;
            }

            if (((AttributeReader) attribute).getValue((short) 1, true) > 0) {
                return true;
            }

            int fontColor = ((AttributeReader) attribute).getValue((short) 3, true);
            // A font color of 0, 0xFF000000 (-16777216) or Integer.MIN_VALUE is treated as no
            // color set.
            if (fontColor != 0 && fontColor != -16777216 && fontColor != Integer.MIN_VALUE) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Log.e(TAG, "hasModelAttributes: error", e);
            return false;
        }
    }

    /**
     * Lays out the next page starting at the current layout offset.
     */
    public final void backLayout() {
        PageNode pageNode;
        try {
            // Paging must not run while an incremental relayout owns the page list and the offset.
            if (this.incrementalInProgress) {
                if (debugLogging) {
                    Log.w(TAG, "backLayout: skipping because incremental relayout is in progress");
                }
                return;
            }
            long layoutStartOffset;
            long docMaxEnd = this.document.getMaxEnd();
            if (debugLogging) {
                Log.w(TAG, "========== [backLayout] CALLED ==========");
                Log.w(TAG, "backLayout: currentLayoutOffset=" + this.layoutOffset + ", docMaxEnd=" + docMaxEnd + ", isLayoutFinish=" + isLayoutFinish() + ", currentPages=" + this.pageContainer.getPageCount() + ", thread=" + Thread.currentThread().getId() + "(" + Thread.currentThread().getName() + ")");
            }
            layoutStartOffset = this.layoutOffset;
            // Clearing breakPara here lets isLayoutFinish report finished when the offset equals
            // docMaxEnd.
            if (layoutStartOffset >= docMaxEnd) {
                if (debugLogging) {
                    Log.w(TAG, "backLayout: currentLayoutOffset (" + this.layoutOffset + ") >= docMaxEnd (" + docMaxEnd + "), skipping layout");
                }
                this.breakPara = null;
                return;
            }
            AttributeUtil utility = AttributeUtil.INSTANCE;
            // With no section elements, each new page reuses the section that doLayout stored in
            // currentElement. Its page attributes are reapplied first, so each page starts from
            // that section's geometry.
            if (utility.sectionElements == null || utility.sectionElements.isEmpty()) {
                if (debugLogging) {
                    Log.w(TAG, "backLayout: ENTRY-IF sectionElementsEmpty=true, section=" + (this.currentElement != null ? "notNull" : "null") + ", PRE pageAttr.topMargin=" + this.pageGeometry.topMargin + ", headerMargin=" + this.pageGeometry.headerMargin + ", pageHeight=" + this.pageGeometry.pageHeight + ", offset=" + this.layoutOffset);
                }
                if (this.currentElement != null) {
                    int preTopMargin = this.pageGeometry.topMargin;
                    AttributeUtil.applyPageAttr(this.pageGeometry, this.currentElement.getAttribute());
                    if (debugLogging) {
                        Log.w(TAG, "backLayout: ENTRY-IF reset pageAttr - PRE topMargin=" + preTopMargin + " -> POST=" + this.pageGeometry.topMargin + ", headerMargin=" + this.pageGeometry.headerMargin + ", pageHeight=" + this.pageGeometry.pageHeight);
                    }
                    // The fourth argument, 4, is the same value used everywhere pages are created.
                    pageNode = (PageNode) PageViewFactory.create(this.pageContainer.getControl(), this.currentElement, null, 4);
                    this.pageContainer.addPage(pageNode);
                    layoutPage(pageNode);
                } else {
                    pageNode = null;
                }
            } else {
                int preTopMargin = this.pageGeometry.topMargin;
                int preHeaderMargin = this.pageGeometry.headerMargin;
                int preHeight = this.pageGeometry.pageHeight;
                // The section is looked up at layoutOffset + 1, while doLayout looks it up at 0.
                LeafElement sectionElement = utility.fillPageAttr(this.layoutOffset + 1L, this.pageGeometry);
                if (debugLogging) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("backLayout: ENTRY-ELSE fillPageAttr done, sectionElement=");
                    sb.append(sectionElement != null ? "notNull" : "null");
                    sb.append(", PRE topMargin=").append(preTopMargin).append(" -> POST=").append(this.pageGeometry.topMargin);
                    sb.append(", PRE headerMargin=").append(preHeaderMargin).append(" -> POST=").append(this.pageGeometry.headerMargin);
                    sb.append(", PRE pageHeight=").append(preHeight).append(" -> POST=").append(this.pageGeometry.pageHeight);
                    sb.append(", offset=").append(this.layoutOffset).append(", attrIsNull=").append(sectionElement != null && sectionElement.attribute == null);
                    Log.w(TAG, sb.toString());
                }
                // With no section, no page is added and layoutOffset stays unchanged.
                if (sectionElement == null) {
                    if (debugLogging) {
                        Log.e(TAG, "backLayout currentLayoutOffset = " + this.layoutOffset + ", sectionElement is null !!!");
                    }
                    return;
                }
                pageNode = (PageNode) PageViewFactory.create(this.pageContainer.getControl(), sectionElement, null, 4);
                this.pageContainer.addPage(pageNode);
                layoutPage(pageNode);
            }
            // A page that came out empty without moving layoutOffset is removed rather than kept.
            // The offset is left where it is and not rolled back, so the next call retries from
            // the same place.
            if (pageNode != null && pageNode.isEmptyPage() && this.layoutOffset <= layoutStartOffset) {
                if (debugLogging) {
                    Log.w(TAG, "backLayout: detected empty page with no offset advancement - page=" + pageNode.pageIndex + ", beforeOffset=" + layoutStartOffset + ", afterOffset=" + this.layoutOffset + ", deleting empty page");
                }
                try {
                    if (debugLogging) {
                        Log.w(TAG, "backLayout: deleting empty page " + pageNode.pageIndex + ", keeping currentLayoutOffset=" + this.layoutOffset + " (not rolling back to avoid content loss)");
                    }
                    this.pageContainer.removePage(pageNode);
                    // Keeps pageCount in step with the page just removed from the container.
                    this.pageCount--;
                    this.breakPara = null;
                    this.consecutiveEmptyDeleteCount++;
                    if (debugLogging) {
                        Log.w(TAG, "backLayout: consecutiveEmptyDeleteCount=" + this.consecutiveEmptyDeleteCount + ", offset stuck at " + this.layoutOffset);
                    }
                    // After five back-to-back removals, setting layoutFailed makes isLayoutFinish
                    // return true, which ends the paging loop even though layoutOffset never
                    // advanced.
                    if (this.consecutiveEmptyDeleteCount >= 5) {
                        if (debugLogging) {
                            Log.e(TAG, "backLayout: ABORT - too many consecutive empty page deletions (" + this.consecutiveEmptyDeleteCount + "), offset stuck at " + this.layoutOffset + ", marking layoutFailed to break the loop");
                        }
                        this.layoutFailed = true;
                    }
                } catch (Exception e2) {
                    Log.e(TAG, "backLayout: error deleting empty page", e2);
                }
            } else {
                // Any page with content, or any page that moved the offset, resets the streak, so
                // only consecutive stalls count toward the limit of five. A call that adds no page
                // (pageNode null) also resets it.
                this.consecutiveEmptyDeleteCount = 0;
            }
            if (debugLogging) {
                Log.w(TAG, "backLayout: FINISHED - currentLayoutOffset=" + this.layoutOffset + ", isLayoutFinish=" + isLayoutFinish() + ", totalPages=" + this.pageContainer.getPageCount());
                Log.w(TAG, "======================================================================");
            }
        } catch (Exception e3) {
            Log.e(TAG, "backLayout: EXCEPTION occurred!", e3);
            e3.printStackTrace();
        }
    }

    /**
     * Clears incremental layout state and Handler callbacks.
     */
    public final void resetLayoutState() {
        // The pending Runnable is removed before its reference is dropped. Clearing callback first
        // would leave no handle to cancel it, and it could still run.
        if (handler != null && callback != null) {
            handler.removeCallbacks(this.callback);
        }
        this.incrementalInProgress = false;
        this.callback = null;
        this.currentPage = null;
        if (this.pageContainer != null && this.pageContainer.word instanceof Word) {
            APageListView preview = ((Word) this.pageContainer.word).getPageListView();
            if ((preview != null) && preview.isLayoutInProgress()) {
                preview.setLayoutInProgress(false);
            }
        }
    }

    // Type 5 nodes are scanned row by row for type 13 and type 8 items. Type 9 nodes are walked by
    // row, cell and paragraph, recursing into each inner paragraph. Other types are ignored.
    public final void collectFloatingObjects(PageNode pageNode, ParagraphView para, boolean isAdd) {
        if (para.getType() == 5) {
            for (LayoutNode row = para.firstChild; row != null; row = row.getNext()) {
                for (LayoutNode item = row.getFirstChild(); item != null; item = item.getNext()) {
                    if (item.getType() == 13) {
                        SaveImageJob img = (SaveImageJob) item;
                        // Non-inline items are always attached to the page. They are added to
                        // floatingFrames and registered only when isAdd is true, so a pass with
                        // isAdd false does not duplicate list entries.
                        if (!img.inline) {
                            pageNode.attachFloatingObject(img);
                            if (isAdd) {
                                this.floatingFrames.add(img);
                                pageNode.registerFloatingObject(img);
                            }
                        }
                        continue;
                    }
                    if (item.getType() == 8) {
                        AttachActivityWorkCoroutine shape = (AttachActivityWorkCoroutine) item;
                        if (!shape.inline) {
                            pageNode.attachFloatingObject(shape);
                            if (isAdd) {
                                this.floatingFrames.add(shape);
                                pageNode.registerFloatingObject(shape);
                            }
                        }
                    }
                }
            }
        } else if (para.getType() == 9) {
            for (LayoutNode row = para.firstChild; row != null; row = row.getNext()) {
                for (LayoutNode cell = row.getFirstChild(); cell != null; cell = cell.getNext()) {
                    for (LayoutNode innerPara = cell.getFirstChild(); innerPara != null; innerPara = innerPara.getNext()) {
                        // Every child of a cell is cast to ParagraphView. Any other node type
                        // would throw.
                        collectFloatingObjects(pageNode, (ParagraphView) innerPara, isAdd);
                    }
                }
            }
        }
    }

    public final void doLayout() {
        PageNode pageNode = null;
        this.cursorA.clear();
        // Clearing layoutFailed here keeps a previous abort from making the new layout finish at
        // once.
        this.layoutFailed = false;
        this.document = this.pageContainer.word.getDocument();
        long documentEnd = this.document.getMaxEnd();
        if (debugLogging) {
            Log.w("WPLayouter", "========== [doLayout] START ==========");
            Log.w("WPLayouter", "doLayout: document maxEnd=" + documentEnd);
        }
        AttributeUtil attributeUtil = AttributeUtil.INSTANCE;
        if (attributeUtil.sectionElements == null || attributeUtil.sectionElements.isEmpty()) {
            // The section stored here is the one backLayout reuses when there are no section
            // elements.
            this.currentElement = this.document.getSection(0L);
            if (this.currentElement != null) {
                AttributeUtil.applyPageAttr(this.pageGeometry, this.currentElement.getAttribute());
                pageNode = (PageNode) PageViewFactory.create(this.pageContainer.getControl(), this.currentElement, null, 4);
                this.pageContainer.addPage(pageNode);
                layoutPage(pageNode);
                // Zoom is reset to 1.0 only when a first page was actually added.
                ZoomHelper.setZoom(this.pageContainer, 1.0F);
            } else {
                if (debugLogging) {
                    Log.d("WPLayouter", "doLayout offset 0 sectionElement is null !!!");
                }
            }
        } else {
            SectionElement sectionElement = attributeUtil.fillPageAttr(0L, pageGeometry);
            if (sectionElement == null) {
                if (debugLogging) {
                    Log.d("WPLayouter", "doLayout offset 0 sectionElement is null !!!");
                }
            } else {
                pageNode = (PageNode) PageViewFactory.create(this.pageContainer.getControl(), sectionElement, null, 4);
                this.pageContainer.addPage(pageNode);
                layoutPage(pageNode);
                ZoomHelper.setZoom(this.pageContainer, 1.0F);
            }
        }
        if (debugLogging) {
            Log.w("WPLayouter", "doLayout: FINISHED - currentLayoutOffset=" + this.layoutOffset + ", docMaxEnd=" + documentEnd + ", isLayoutFinish=" + isLayoutFinish() + ", totalPages=" + this.pageContainer.getPageCount());
            Log.w("WPLayouter", "======================================================================");
        }
    }

    // Returns the end offset of the last paragraph in the list from getParagraphs(0L). Returns 0
    // when the document is not a WPDocument, when the list is null or empty, when its last entry
    // is null, or when any exception occurs.
    public final long getActualDocumentEnd() {
        long expectedEnd;
        try {
            expectedEnd = 0L;
            Document document = this.document;
            boolean isDocNode = document instanceof WPDocument;
            boolean isDoc = debugLogging;
            if (!isDocNode) {
                if (isDoc) {
                    Log.w("WPLayouter", "getActualDocumentEndFromParaCollection: doc is not WPDocument");
                }
                return expectedEnd;
            }
            ElementList paraCollection = ((WPDocument) document).getParagraphs(0L);
            if (paraCollection != null && paraCollection.size != 0) {
                if (isDoc) {
                    Log.w("WPLayouter", "========== [getActualDocumentEndFromParaCollection] DIAGNOSTIC ==========");
                    Log.w("WPLayouter", "Total paragraphs in collection: " + paraCollection.size);
                    int sampleSize = Math.min(10, paraCollection.size);
                    Log.w("WPLayouter", "First " + sampleSize + " paragraphs:");
                    for (int j = 0; j < sampleSize; ++j) {
                        DocumentNode para = paraCollection.get(j);
                        if (para != null) {
                            Log.w("WPLayouter", "  [" + j + "] range=[" + para.getStartOffset() + "," + para.getEndOffset() + "], type=" + para.getType());
                        }
                    }
                    if (paraCollection.size > 10) {
                        Log.w("WPLayouter", "Last " + sampleSize + " paragraphs:");
                        // The last sample can overlap the first when the size is between 11 and
                        // 19. For example, a size of 12 logs indices 0–9 and then 2–11.
                        for (int j = Math.max(0, paraCollection.size - sampleSize); j < paraCollection.size; ++j) {
                            DocumentNode para = paraCollection.get(j);
                            if (para != null) {
                                Log.w("WPLayouter", "  [" + j + "] range=[" + para.getStartOffset() + "," + para.getEndOffset() + "], type=" + para.getType());
                            }
                        }
                    }
                }
                int lastIndex = paraCollection.size - 1;
                DocumentNode lastPara = paraCollection.get(lastIndex);
                if (lastPara != null) {
                    long actualEnd = lastPara.getEndOffset();
                    if (debugLogging) {
                        Log.e("WPLayouter", "getActualDocumentEndFromParaCollection: RESULT - last para at index " + lastIndex + ", endOffset=" + actualEnd);
                        Log.w("WPLayouter", "======================================================================");
                    }
                    return actualEnd;
                }
                if (debugLogging) {
                    Log.e("WPLayouter", "getActualDocumentEndFromParaCollection: lastPara is null!");
                    Log.w("WPLayouter", "======================================================================");
                }
                return 0L;
            }
            if (debugLogging) {
                Log.e("WPLayouter", "getActualDocumentEndFromParaCollection: paraCollection is null or empty, size=" + (paraCollection != null ? paraCollection.size : 0));
            }
        } catch (Exception e) {
            Log.e("WPLayouter", "getActualDocumentEndFromParaCollection: EXCEPTION", e);
            return 0L;
        }
        return expectedEnd;
    }

    // True when any edit field differs from its unset sentinel: -1 or Integer.MIN_VALUE for the
    // colors, and -1.0f for the font size. Unlike hasModelAttributes, a highlight of 0 counts
    // here. The argument must not be null.
    public final boolean hasEditAttributes(CharAttributes CharAttributes) {
        boolean hasValidHighlight = CharAttributes.highlightedColorEdit != -1 && CharAttributes.highlightedColorEdit != Integer.MIN_VALUE;
        boolean result = hasValidHighlight || CharAttributes.underlineTypeEdit > 0 || CharAttributes.isStrikeThroughEdit || CharAttributes.isBoldEdit || CharAttributes.isItalicEdit || ((CharAttributes.fontColorEdit != Integer.MIN_VALUE && CharAttributes.fontColorEdit != -1) || CharAttributes.fontSizeEdit != -1.0f);
        if (debugLogging) {
            Log.d("WPLayouter", "hasEditAttributes: result=" + result + ", highlightedColorEdit=" + CharAttributes.highlightedColorEdit + " (valid=" + hasValidHighlight + "), underlineTypeEdit=" + CharAttributes.underlineTypeEdit + ", isStrikeThroughEdit=" + CharAttributes.isStrikeThroughEdit + ", isBoldEdit=" + CharAttributes.isBoldEdit + ", isItalicEdit=" + CharAttributes.isItalicEdit + ", fontColorEdit=" + CharAttributes.fontColorEdit + ", fontSizeEdit=" + CharAttributes.fontSizeEdit);
        }
        return result;
    }

    public final boolean isLayoutFinish() {
        // Once layoutFailed is set, this always reports finished until doLayout clears the flag.
        // This message is logged whether or not debugLogging is on.
        if (this.layoutFailed) {
            Log.w("WPLayouter", "isLayoutFinish: returning true due to layoutFailed");
            return true;
        }
        boolean testCurrent = true;
        long docMaxEnd = this.document.getMaxEnd();
        if (this.layoutOffset > docMaxEnd) {
            if (debugLogging) {
                Log.w(TAG, "isLayoutFinish: currentLayoutOffset=" + this.layoutOffset + " > docMaxEnd=" + docMaxEnd + ", result=true (exceeds)");
            }
            this.breakPara = null;
            return true;
        }
        // At exactly docMaxEnd, layout is finished only when breakPara is null. The early return
        // in backLayout and the branches below clear breakPara so that this check can succeed.
        if (this.layoutOffset == docMaxEnd) {
            if (this.breakPara == null) {
                testCurrent = true;
            } else {
                testCurrent = false;
            }
            boolean testCurrent3 = debugLogging;
            if (testCurrent3) {
                Log.w(TAG, "isLayoutFinish: currentLayoutOffset=" + this.layoutOffset + " == docMaxEnd=" + docMaxEnd + ", breakPara=" + (this.breakPara != null ? "not null" : "null") + ", result=" + testCurrent + " (equals)");
            }
            return testCurrent;
        }
        long diff = docMaxEnd - this.layoutOffset;
        // A paragraph at the current offset whose end is 0 or equals its start could never move
        // layoutOffset forward. It marks layoutFailed and finishes instead of looping on it.
        DocumentNode nextPara = this.document.getParagraph(this.layoutOffset);
        if (nextPara != null) {
            long nextStartOffset = nextPara.getStartOffset();
            long nextEndOffset = nextPara.getEndOffset();
            if (nextEndOffset == 0L || nextEndOffset == nextStartOffset) {
                if (debugLogging) {
                    Log.e(TAG, "isLayoutFinish: CRITICAL - current paragraph has invalid range [" + nextStartOffset + "," + nextEndOffset + "] at offset " + this.layoutOffset + ", this may cause infinite loop, returning true to prevent ANR");
                }
                this.layoutFailed = true;
                this.breakPara = null;
                return true;
            }
        }
        boolean testCurrent5 = false;
        // With at most one offset left, layout ends only if the paragraph at layoutOffset starts
        // exactly there, ends at docMaxEnd, is at most one long, and the last page already reaches
        // its start. For example, with docMaxEnd=120, layoutOffset=119, a paragraph [119,120] and
        // a last page ending at 119, this returns true; if the last page ended at 118, layout
        // continues.
        if (diff <= 1) {
            DocumentNode lastPara = this.document.getParagraph(this.layoutOffset);
            if (lastPara == null) {
                if (debugLogging) {
                    Log.w(TAG, "isLayoutFinish: currentLayoutOffset=" + this.layoutOffset + ", docMaxEnd=" + docMaxEnd + ", diff=" + diff + ", lastPara=null, result=true (no more paragraphs)");
                }
                this.breakPara = null;
                return true;
            }
            long paraStart = lastPara.getStartOffset();
            long paraEnd = lastPara.getEndOffset();
            if (paraStart == this.layoutOffset && paraEnd == docMaxEnd && paraEnd - paraStart <= 1) {
                testCurrent5 = true;
            }
            boolean testCurrent7 = debugLogging;
            if (testCurrent5) {
                testCurrent5 = false;
                int pageCount = this.pageContainer.getPageCount();
                if (pageCount > 0) {
                    int lastPageIndex = pageCount - 1;
                    HeaderFooter lastPage = this.pageContainer.getPage(lastPageIndex);
                    if (lastPage != null && lastPage.endOffset >= paraStart) {
                        testCurrent5 = true;
                    }
                    if (testCurrent5 && testCurrent7) {
                        Log.w(TAG, "isLayoutFinish: currentLayoutOffset=" + this.layoutOffset + ", docMaxEnd=" + docMaxEnd + ", diff=" + diff + ", lastPara=[" + paraStart + "," + paraEnd + "] (single char), lastPageEnd=" + lastPage.endOffset + " >= paraStart=" + paraStart + ", result=true (single char para already laid out or would be empty page)");
                    }
                }
            }
            if (testCurrent5) {
                this.breakPara = null;
                return true;
            }
        }
        if (debugLogging) {
            Log.w(TAG, "isLayoutFinish: currentLayoutOffset=" + this.layoutOffset + ", docMaxEnd=" + docMaxEnd + ", diff=" + diff + ", breakPara=" + (this.breakPara != null ? "not null" : "null") + ", result=false (continue layout, diff=" + diff + " > 1 or not single char para)");
        }
        return false;
    }
}
