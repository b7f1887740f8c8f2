/*
 * Paginates a word-processing document into PageNode views held by a ControlHolder. It carries
 * three things from page to page: the next text offset (layoutOffset), the next page number
 * (pageCount) and any paragraph or table cut at a page bottom (breakPara). doLayout builds the
 * first page, and backLayout appends one page per call until isLayoutFinish says to stop. Each
 * page goes through layoutPage, which places the header, footer, body paragraphs, tables and
 * notes. After an edit, layoutPageAfterTextEdit lays out the edited page again, and
 * scheduleIncrementalRelayout shifts, rebuilds or drops the later pages and rebuilds the rest in
 * slices on a main-thread Handler.
 */
package app.layout;

import android.os.Handler;
import android.util.Log;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.Word;
import java.util.ArrayList;
import model.Attribute2;
import model.AttributeUtil;
import model.Document;
import model.DocumentNode;
import model.ElementList;
import model.LeafElement;
import model.SectionElement;
import view.CharAttributes;
import view.LayoutNode;
import view.LayoutContext;
import app.view.LayoutContext2;
import ui.ZoomHelper;
import wp.WPDocument;
import com.google.android.spw.system.ReaderControl;
import app.text.LogMessageBuilder;
import java.util.Iterator;
import android.os.SystemClock;
import android.view.View;
import com.google.android.spw.edit.wp.LogFormatter;
import edit.AffectedRangeRecorder;
import selection.Highlight;
import java.util.HashMap;
import java.util.Map;
import office.layout.LayoutHelper;
import view.LineStyle;
import android.os.Looper;
import com.google.android.spw.wp.control.PrintWord;
import zalrorio.scan.pdf.scanner.free.view.ViewTaskRunnable;
import app.misc.BoundaryProbe;
import app.view.ViewContainer;
import control.ControlElement;
import app.model.SectionLocator;
import app.view.util.MiscDispatcher;
import app.text.StringHelper;



/**
 * One instance keeps layout state between calls for a single ControlHolder. A field written by one
 * method is read by the next, so the fields assume the methods run one at a time: doLayout, then
 * repeated backLayout, then the edit methods. incrementalInProgress is the only guard against
 * overlap. backLayout and scheduleIncrementalRelayout check it, and the slice runnable checks it
 * before each slice.
 */
@SuppressWarnings({"SameParameterValue"})
public final class PageLayouter {

    // Log tag. Most calls in this class pass the same text as a literal instead of this constant,
    // so renaming the tag also means changing those literals.
    private static final String TAG = "WPLayouter";

    // Assigned false in the only constructor and final, so every branch guarded by it,
    // debugEnabled or DEBUG never runs. Only the unconditional Log.e and Log.w calls print, for
    // example the layoutFailed warning in isLayoutFinish and the exception logs.
    public final boolean debugLogging;
    // Table layout for header, footer and note stories, also reachable as hfTableLayout. Keeping
    // it apart from the body table layout means laying out a note or header table never disturbs a
    // body table that is split across pages.
    public TableLayout completedPage;
    // Table layout for the body, also reachable as tableLayout. It keeps table continuation state
    // between pages: layoutPage reads deferredCells and breakRow after a table is cut. So it is
    // reset only when a plain paragraph or a different table comes next, or when an edit
    // invalidates everything.
    public TableLayout cursorA;
    // Owner of the page list, the ReaderControl, the Word control, the view collector and the
    // ViewContainer. Every page created here is added to it and, when empty or stale, removed from
    // it again.
    public ControlHolder pageContainer;
    // Page that the running incremental relayout started from. scheduleIncrementalRelayout
    // compares its page number with a new request to decide whether to ignore the request or
    // restart. resetLayoutState clears it. It is volatile because it is read and written on
    // different threads.
    public transient volatile PageNode currentPage;
    // Runnable that builds one slice of pages. Each run reposts itself through handler until the
    // work is done. resetLayoutState removes any pending post and nulls the field, so a stale
    // slice cannot start again.
    public transient Runnable callback;

    // ====================================================================
    // Transient State (not serialized)
    // ====================================================================

    public transient Handler handler;

    // ====================================================================
    // Dependencies
    // ====================================================================

    /** Document being laid out. */
    public Document document;
    // Line-breaking cursor handed to every breakLines and layoutTable call, in the body, in
    // headers and footers and in notes. The constructor starts it at state 0.
    public LayoutContext layoutCursor;
    // Page size, margins, header spacing and font scale for the page being laid out. Header and
    // footer sizing adds to topMargin and may raise bottomMargin rather than setting them from
    // scratch. For that reason the callers refill it from the section before each page, using
    // applyPageAttr, fillPageAttr or findSection, which receives it.
    public LayoutContext2 pageGeometry;
    // Paragraph attributes of the paragraph being laid out. applyParagraphAttributes overwrites it
    // before each plain paragraph. Its reservedHeight is subtracted from the body height when
    // layoutPage moves text back onto the previous page.
    public LineStyle frameState;

    // ====================================================================
    // Layout State
    // ====================================================================

    public long layoutOffset;
    // True from scheduleIncrementalRelayout until resetLayoutState. While it is set, backLayout
    // returns at once, and each posted slice keeps building pages.
    public transient volatile boolean incrementalInProgress;
    // Despite its name this holds a document offset, not a time. It is the end offset the
    // incremental slices lay out up to, set by scheduleIncrementalRelayout after it compares the
    // document length with the last paragraph's end.
    public transient long lastLayoutTime;
    // Pages built by the current incremental run. It is reset to 0 when a run starts, lowered
    // again when an empty page is deleted, and capped at 2000 so that a run which keeps producing
    // pages still ends.
    public transient int incrementalBuiltPages;
    // Set when layout cannot progress: a missing element, a view that cannot be created, a stuck
    // offset, the loop cap, or five empty pages in a row. isLayoutFinish then reports true so the
    // caller's page loop ends. doLayout and scheduleIncrementalRelayout clear it before starting.
    public transient boolean layoutFailed;
    // Number of backLayout calls in a row that produced an empty page without moving layoutOffset.
    // Any call that makes progress sets it back to 0, and five in a row set layoutFailed.
    public transient int consecutiveEmptyDeleteCount;
    // View for a paragraph or table cut at the bottom of the previous page; the next layoutPage
    // continues from it. It is dropped when layout restarts, after an edit, or when layoutPage
    // finds that its element range no longer matches the model at layoutOffset.
    public ParagraphView breakPara;
    // Default header (subtype 1). It is laid out once, with its floating shapes added to
    // floatingFrames, and the same container is reused on every later page.
    public LayoutCache headPage;
    // Distinct first-page header (subtype 0). It is rebuilt each time page 1 is laid out for a
    // WPDocument whose titlePage flag is set.
    public LayoutCache firstPageHeaderView;
    // Footer (subtype 1). It is laid out once and reused, and its y position from that first build
    // decides the bottom margin of every later body.
    public LayoutCache footerView;
    // Section that doLayout reads at offset 0. When AttributeUtil holds no section elements,
    // backLayout reuses it, so every page then takes its page attributes from this one section.
    public DocumentNode currentElement;
    // Set by layoutPage when it moved layout back onto the previous page. At the end of that same
    // call, the page created for the call is removed from the container and the flag is cleared.
    public boolean hasPendingPage;
    // Set after a floating-object page move (break result 4) and cleared by any result other than
    // 3. When a result 3 arrives while it is set, layoutPage restarts the current page instead of
    // moving text back again.
    public boolean finalizing;
    // Number given to the next page. It starts at 1. layoutPage takes it with a post-increment and
    // decrements it again when it removes an empty page or moves text back.
    public int pageCount;

    /**
     * Holds the floating leaves (ShapeBase); their offsets' top four bits tell which story they belong to.
     */
    public final ArrayList floatingFrames;
    // One-shot flag. layoutPageAfterTextEdit sets it when it leaves a paragraph split across the
    // page bottom after a full-page result. scheduleIncrementalRelayout reads and clears it, and
    // it may then drop the tail pages.
    public volatile boolean crossPageChanged;
    // Holds a height, not a count. It is the body height left free at the end of the last page,
    // saved when the page ended on a result other than 3 or 4. layoutPage uses it in view mode 2
    // to move text back onto that page when the gap is large enough.
    public int floatingCount;


    // Same value as debugLogging; most methods test this copy or DEBUG rather than the original.
    public final boolean debugEnabled;

    /** 调试日志开关 */
    public final boolean DEBUG;
    // The same object as cursorA, under the name layoutPageAfterTextEdit uses, so a reset through
    // either name clears the one shared state.
    public TableLayout tableLayout;
    // The same object as completedPage, under the name layoutPageAfterTextEdit uses to reset it.
    public TableLayout hfTableLayout;
    public transient int incrementalLayoutTriggers;

    // Starts with empty layout state for one container. layoutOffset stays 0 and pageCount 1 until
    // a caller changes them, and the body and header/footer table layouts are created with no
    // parent.
    public PageLayouter(ControlHolder view) {
        debugLogging = false;
        debugEnabled = debugLogging;
        DEBUG = debugLogging;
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
        frameState = new LineStyle();
        cursorA = new TableLayout(null);
        completedPage = new TableLayout(null);
        // The body and header/footer table layouts under the names the rest of this class uses.
        tableLayout = cursorA;
        hfTableLayout = completedPage;
    }

    // Decides whether a model attribute set carries formatting worth saving across a relayout. Any
    // one of the checks below makes the result true. A failing lookup is logged and gives false
    // instead of throwing. saveEditAttributes uses this only when the view's own edit flags are
    // all clear.
    public static boolean hasModelAttributes(Attribute2 attribute) {
        if (attribute == null) {
            return false;
        }

        try {
            // A highlight counts only when its top byte is nonzero. -1, 0 and Integer.MIN_VALUE
            // are excluded first, since -1 and MIN_VALUE would otherwise pass the top-byte test.
            // Example: 0x00FFFF00 is rejected and 0x80FFFF00 accepted.
            int charHighlight = attribute.getValue((short) 11, true);
            if (charHighlight != -1 && charHighlight != 0 && charHighlight != Integer.MIN_VALUE && (charHighlight & ~0xFFFFFF) != 0) {
                return true;
            }

            // Key 8 is the one applyModelAttributes copies into underline; any positive value
            // counts.
            if (attribute.getValue((short) 8, true) > 0) {
                return true;
            }

            // Keys 6, 4 and 5 are the ones applyModelAttributes reads as strike, bold and italic.
            // Only the exact value 1 counts here, as it does there.
            if (attribute.getValue((short) 6, true) == 1) {
                return true;
            }

            if (attribute.getValue((short) 4, true) == 1) {
                return true;
            }

            if (attribute.getValue((short) 5, true) == 1) {
                return true;
            }

            if (attribute.getValue((short) 1, true) > 0) {
                return true;
            }

            // A font colour counts unless it is 0, -16777216 (0xFF000000, only the top byte set)
            // or Integer.MIN_VALUE. Example: 0xFFFF0000 counts, while 0xFF000000 does not.
            int fontColor = attribute.getValue((short) 3, true);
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
            // The incremental slices advance the same layoutOffset, pageCount and pageGeometry, so
            // a page built here at the same time would interleave with theirs. The call simply
            // returns, and the caller's loop sees no change.
            if (this.incrementalInProgress) {
                if (debugLogging) {
                    Log.w(TAG, "backLayout: skipping because incremental relayout is in progress");
                }
                return;
            }
            long layoutStartOffset;
            long docMaxEnd = this.document.getLength();
            if (debugLogging) {
                Log.w(TAG, "========== [backLayout] CALLED ==========");
                Log.w(TAG, "backLayout: currentLayoutOffset=" + this.layoutOffset + ", docMaxEnd=" + docMaxEnd + ", isLayoutFinish=" + isLayoutFinish() + ", currentPages=" + this.pageContainer.getPageCount() + ", thread=" + Thread.currentThread().getId() + "(" + Thread.currentThread().getName() + ")");
            }
            // Offset and page number before this call. They are compared afterwards to spot a page
            // that consumed nothing, and to tell whether layoutPage already gave its number back.
            layoutStartOffset = this.layoutOffset;
            int pageCountBefore = this.pageCount;
            // Nothing is left to lay out, so the pending split view is dropped and no page is
            // created. isLayoutFinish gives the same answer for an offset past the end.
            if (layoutStartOffset >= docMaxEnd) {
                if (debugLogging) {
                    Log.w(TAG, "backLayout: currentLayoutOffset (" + this.layoutOffset + ") >= docMaxEnd (" + docMaxEnd + "), skipping layout");
                }
                this.breakPara = null;
                return;
            }
            AttributeUtil utility = AttributeUtil.INSTANCE;
            // Without section elements, every page uses the attributes of currentElement, the
            // section doLayout read at offset 0. If doLayout has not set it, no page is built and
            // the empty-page check below is skipped because pageNode is null.
            if (utility.sectionElements == null || utility.sectionElements.isEmpty()) {
                if (debugLogging) {
                    Log.w(TAG, "backLayout: ENTRY-IF sectionElementsEmpty=true, section=" + (this.currentElement != null ? "notNull" : "null") + ", PRE pageAttr.topMargin=" + this.pageGeometry.topMargin + ", headerMargin=" + this.pageGeometry.headerMargin + ", pageHeight=" + this.pageGeometry.pageHeight + ", offset=" + this.layoutOffset);
                }
                if (this.currentElement != null) {
                    int preTopMargin = this.pageGeometry.topMargin;
                    // Refills pageGeometry from the section attributes before layoutPage lets
                    // header and footer sizing add to the margins again. Skipping this would let
                    // topMargin grow from page to page.
                    AttributeUtil.applyPageAttr(this.pageGeometry, this.currentElement.getAttribute());
                    if (debugLogging) {
                        Log.w(TAG, "backLayout: ENTRY-IF reset pageAttr - PRE topMargin=" + preTopMargin + " -> POST=" + this.pageGeometry.topMargin + ", headerMargin=" + this.pageGeometry.headerMargin + ", pageHeight=" + this.pageGeometry.pageHeight);
                    }
                    // View type 4 yields the PageNode. It is added to the container before
                    // layoutPage runs, because layoutPage reads the container's last page and may
                    // remove this page again.
                    pageNode = (PageNode) PoolFactory.createView(this.pageContainer.getControl(), this.currentElement, null, 4);
                    this.pageContainer.addPage(pageNode);
                    layoutPage(pageNode);
                } else {
                    pageNode = null;
                }
            } else {
                int preTopMargin = this.pageGeometry.topMargin;
                int preHeaderMargin = this.pageGeometry.headerMargin;
                int preHeight = this.pageGeometry.pageHeight;
                // The section covering layoutOffset + 1 fills pageGeometry and supplies the
                // element the page view is built from.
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
                // Returns without a page and without moving layoutOffset. A caller looping on
                // isLayoutFinish would call again with the same state, so that loop needs its own
                // limit for this case.
                if (sectionElement == null) {
                    if (debugLogging) {
                        Log.e(TAG, "backLayout currentLayoutOffset = " + this.layoutOffset + ", sectionElement is null !!!");
                    }
                    return;
                }
                pageNode = (PageNode) PoolFactory.createView(this.pageContainer.getControl(), sectionElement, null, 4);
                this.pageContainer.addPage(pageNode);
                layoutPage(pageNode);
            }
            // A page that stayed empty and left layoutOffset where it was is taken out again. The
            // offset is not rolled back, so text already consumed by the failed attempt stays
            // consumed.
            if (pageNode != null && pageNode.isEmpty() && this.layoutOffset <= layoutStartOffset) {
                if (debugLogging) {
                    Log.w(TAG, "backLayout: detected empty page with no offset advancement - page=" + pageNode.pageNumber + ", beforeOffset=" + layoutStartOffset + ", afterOffset=" + this.layoutOffset + ", deleting empty page");
                }
                try {
                    if (debugLogging) {
                        Log.w(TAG, "backLayout: deleting empty page " + pageNode.pageNumber + ", keeping currentLayoutOffset=" + this.layoutOffset + " (not rolling back to avoid content loss)");
                    }
                    // layoutPage may already have removed the page and given its number back.
                    if (this.pageCount > pageCountBefore) {
                        this.pageContainer.removePage(pageNode);
                        this.pageCount--;
                    }
                    // Clearing breakPara makes the next call start a fresh view for the paragraph
                    // at layoutOffset instead of retrying the same continuation that just produced
                    // nothing.
                    this.breakPara = null;
                    this.consecutiveEmptyDeleteCount++;
                    if (debugLogging) {
                        Log.w(TAG, "backLayout: consecutiveEmptyDeleteCount=" + this.consecutiveEmptyDeleteCount + ", offset stuck at " + this.layoutOffset);
                    }
                    // After five empty pages in a row, layoutFailed forces isLayoutFinish to true
                    // and the caller stops. Example: five calls that all stay at offset 400 end
                    // layout there with no new pages. A single page with content resets the run in
                    // the else branch.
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
                // Progress was made, so the run of empty pages starts over.
                this.consecutiveEmptyDeleteCount = 0;
            }
            if (debugLogging) {
                Log.w(TAG, "backLayout: FINISHED - currentLayoutOffset=" + this.layoutOffset + ", isLayoutFinish=" + isLayoutFinish() + ", totalPages=" + this.pageContainer.getPageCount());
                Log.w(TAG, "======================================================================");
            }
        } catch (Exception e3) {
            // Any exception is logged and swallowed. layoutOffset keeps whatever value layoutPage
            // reached, so the next call continues from there rather than from the start of this
            // page.
            Log.e(TAG, "backLayout: EXCEPTION occurred!", e3);
            e3.printStackTrace();
        }
    }

    /**
     * Clears incremental layout state and Handler callbacks.
     */
    public final void resetLayoutState() {
        // Removes a pending slice so it cannot run after the reset. A slice already running also
        // stops, because it checks incrementalInProgress first.
        if (handler != null && callback != null) {
            handler.removeCallbacks(this.callback);
        }
        this.incrementalInProgress = false;
        this.callback = null;
        this.currentPage = null;
        // Clears the list view's layout-in-progress flag, which scheduleIncrementalRelayout or
        // layoutPageAfterTextEdit set while the pages were being rebuilt. The instanceof check
        // here only rules out null.
        if (this.pageContainer != null && this.pageContainer.word instanceof Word) {
            APageListView preview = this.pageContainer.word.getPageListView();
            if ((preview != null) && preview.isLayoutInProgress()) {
                preview.setLayoutInProgress(false);
            }
        }
    }

    // Walks a laid-out paragraph or table and hands every non-inline ShapeView (item type 13) or
    // BreakNode (item type 8) to the page. Type 5 views are scanned line by line. Type 9 views
    // recurse through rows, cells and the views inside each cell, which are cast to ParagraphView.
    // With isAdd the items are also appended to floatingFrames and registered on the page. Each
    // such call appends again, so scanning one view twice lists its shapes twice.
    public final void collectFloatingObjects(PageNode pageNode, ParagraphView para, boolean isAdd) {
        if (para.getType() == 5) {
            for (LayoutNode row = para.firstChild; row != null; row = row.getNextSibling()) {
                for (LayoutNode item = row.getFirstChild(); item != null; item = item.getNextSibling()) {
                    // Inline items are part of the line and are left alone; only non-inline ones
                    // are attached to the page.
                    if (item.getType() == 13) {
                        ShapeView img = (ShapeView) item;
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
                        BreakNode shape = (BreakNode) item;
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
            for (LayoutNode row = para.firstChild; row != null; row = row.getNextSibling()) {
                for (LayoutNode cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling()) {
                    for (LayoutNode innerPara = cell.getFirstChild(); innerPara != null; innerPara = innerPara.getNextSibling()) {
                        collectFloatingObjects(pageNode, (ParagraphView) innerPara, isAdd);
                    }
                }
            }
        }
    }

    // Builds the first page only, from the section at offset 0. It resets the body table layout
    // and layoutFailed and reloads document from the Word control. It does not reset layoutOffset
    // or pageCount, so the page starts at whatever offset and number they hold. Later pages come
    // from backLayout.
    public final void doLayout() {
        PageNode pageNode = null;
        this.cursorA.reset();
        this.layoutFailed = false;
        this.document = this.pageContainer.word.getDocument();
        long documentEnd = this.document.getLength();
        if (debugLogging) {
            Log.w("WPLayouter", "========== [doLayout] START ==========");
            Log.w("WPLayouter", "doLayout: document maxEnd=" + documentEnd);
        }
        AttributeUtil attributeUtil = AttributeUtil.INSTANCE;
        // Same two sources of page attributes as in backLayout. With no section elements it uses
        // currentElement, read here from offset 0; otherwise it calls fillPageAttr at offset 0.
        // Storing currentElement here is what backLayout's first branch relies on later.
        if (attributeUtil.sectionElements == null || attributeUtil.sectionElements.isEmpty()) {
            this.currentElement = this.document.getSection(0L);
            if (this.currentElement != null) {
                AttributeUtil.applyPageAttr(this.pageGeometry, this.currentElement.getAttribute());
                pageNode = (PageNode) PoolFactory.createView(this.pageContainer.getControl(), this.currentElement, null, 4);
                this.pageContainer.addPage(pageNode);
                layoutPage(pageNode);
                // Zoom is reset to 1.0 only after a page was built. When no section exists,
                // nothing is laid out and the zoom is left as it was.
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
                pageNode = (PageNode) PoolFactory.createView(this.pageContainer.getControl(), sectionElement, null, 4);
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

    // Returns the end offset of the last paragraph in the WPDocument's paragraph list, which can
    // be lower than document.getLength(). 0 means unknown. It is returned for a document that is
    // not a WPDocument, an empty list, a null last entry or any exception.
    // scheduleIncrementalRelayout ignores results that are not positive.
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
                // Diagnostic dump of up to ten first and ten last paragraphs with their ranges. It
                // runs only with debug logging and has no effect on the result.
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
                        for (int j = Math.max(0, paraCollection.size - sampleSize); j < paraCollection.size; ++j) {
                            DocumentNode para = paraCollection.get(j);
                            if (para != null) {
                                Log.w("WPLayouter", "  [" + j + "] range=[" + para.getStartOffset() + "," + para.getEndOffset() + "], type=" + para.getType());
                            }
                        }
                    }
                }
                // Only the last list entry is read, so the result is right only if the paragraph
                // list is in offset order.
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

    // True when the view's character attributes carry any edit flag. -1 and Integer.MIN_VALUE mark
    // an unset highlight or colour, an underline type of 0 or less means none, and a font size of
    // exactly -1 means unset. Example: all flags false, fontColorEdit 0 and fontSizeEdit -1 still
    // give true, because 0 is not one of the unset markers.
    public final boolean hasEditAttributes(CharAttributes CharAttributes) {
        boolean hasValidHighlight = CharAttributes.highlightedColorEdit != -1 && CharAttributes.highlightedColorEdit != Integer.MIN_VALUE;
        boolean result = hasValidHighlight || CharAttributes.underlineTypeEdit > 0 || CharAttributes.isStrikeThroughEdit || CharAttributes.isBoldEdit || CharAttributes.isItalicEdit || ((CharAttributes.fontColorEdit != Integer.MIN_VALUE && CharAttributes.fontColorEdit != -1) || CharAttributes.fontSizeEdit != -1.0f);
        if (debugLogging) {
            Log.d("WPLayouter", "hasEditAttributes: result=" + result + ", highlightedColorEdit=" + CharAttributes.highlightedColorEdit + " (valid=" + hasValidHighlight + "), underlineTypeEdit=" + CharAttributes.underlineTypeEdit + ", isStrikeThroughEdit=" + CharAttributes.isStrikeThroughEdit + ", isBoldEdit=" + CharAttributes.isBoldEdit + ", isItalicEdit=" + CharAttributes.isItalicEdit + ", fontColorEdit=" + CharAttributes.fontColorEdit + ", fontSizeEdit=" + CharAttributes.fontSizeEdit);
        }
        return result;
    }

    // Tells the page loop whether to stop, and it has side effects: it may clear breakPara and may
    // set layoutFailed. The checks run in this order: failure flag, offset past the end, offset at
    // the end, a broken paragraph range at the offset, then a last one-character paragraph already
    // reached by the last page.
    public final boolean isLayoutFinish() {
        if (this.layoutFailed) {
            // Logs on every call while layoutFailed is set, even with debug logging off.
            Log.w("WPLayouter", "isLayoutFinish: returning true due to layoutFailed");
            return true;
        }
        boolean testCurrent = true;
        long docMaxEnd = this.document.getLength();
        // Past the end, any pending continuation is meaningless and is dropped.
        if (this.layoutOffset > docMaxEnd) {
            if (debugLogging) {
                Log.w(TAG, "isLayoutFinish: currentLayoutOffset=" + this.layoutOffset + " > docMaxEnd=" + docMaxEnd + ", result=true (exceeds)");
            }
            this.breakPara = null;
            return true;
        }
        // Exactly at the end, layout is finished only if no split paragraph or table is waiting. A
        // waiting breakPara still needs one more page.
        if (this.layoutOffset == docMaxEnd) {
            if (this.breakPara == null) {
                testCurrent = true;
            } else {
                testCurrent = false;
            }
            if (debugLogging) {
                Log.w(TAG, "isLayoutFinish: currentLayoutOffset=" + this.layoutOffset + " == docMaxEnd=" + docMaxEnd + ", breakPara=" + (this.breakPara != null ? "not null" : "null") + ", result=" + testCurrent + " (equals)");
            }
            return testCurrent;
        }
        // From here on the offset is below the length, so diff is at least 1.
        long diff = docMaxEnd - this.layoutOffset;
        DocumentNode nextPara = this.document.getParagraph(this.layoutOffset);
        if (nextPara != null) {
            long nextStartOffset = nextPara.getStartOffset();
            long nextEndOffset = nextPara.getEndOffset();
            // A paragraph with end 0, or with equal start and end, would let layoutPage loop
            // without advancing. Layout is therefore declared failed and finished here, before any
            // page is attempted.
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
        // Only one character remains. Layout ends when that character is a whole paragraph at the
        // document end and the last page's endOffset already reaches its start, so no page is
        // built just for it. Example: length 100, offset 99, paragraph [99,100] and a last page
        // ending at 99 give true; a last page ending at 98 gives false.
        if (diff <= 1) {
            // Looks up the same paragraph as nextPara above; a null here means no paragraph covers
            // the offset, and layout ends.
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
                // This local pageCount is the container's page count and shadows the field of the
                // same name.
                int pageCount = this.pageContainer.getPageCount();
                if (pageCount > 0) {
                    int lastPageIndex = pageCount - 1;
                    LayoutNode lastPage = this.pageContainer.getPage(lastPageIndex);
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

    // Notes referenced anywhere in the document, placed above the page's footnote area
    public final void layoutFootnotesBottom(PageNode node) {
        // Only wp.WPDocument carries note references, so other documents get no endnote block.
        if (!(document instanceof wp.WPDocument)) return;
        wp.WPDocument footnoteDoc = (wp.WPDocument) document;
        // endnoteRefs lists every endnote reference in the document, so this block is not limited
        // to the page's own range the way footnotes are.
        if (footnoteDoc.endnoteRefs.isEmpty()) return;

        long docLen = document.getLength();
        ArrayList nums = new ArrayList();

        Iterator refIt = footnoteDoc.endnoteRefs.iterator();
        int contentHeight = 0;
        while (true) {
            if (!refIt.hasNext()) break;
            // each entry is {offset, note id}
            long[] ref = (long[]) refIt.next();
            long refPos = ref[0];
            // Only references inside [0, document length) are kept; references at other offsets
            // are skipped without a lookup.
            if (refPos >= 0 && refPos < docLen) {
                nums.add((int) ref[1]);
            }
        }
        if (nums.isEmpty()) return;

        ArrayList footnoteNodes = new ArrayList();
        Iterator numIt = nums.iterator();
        while (true) {
            if (!numIt.hasNext()) break;
            int num = (Integer) numIt.next();
            wp.NoteElement found = null;

            // Endnote elements are kept in element list 4 (footnotes use list 3). Each id is found
            // by a linear scan, so the cost grows with references times notes. An id with no
            // matching element is dropped.
            model.ElementList elems = footnoteDoc.elementLists[4];
            if (elems != null) {
                for (int i = 0; i < elems.size; i++) {
                    model.DocumentNode elem = elems.get(i);
                    if (elem instanceof wp.NoteElement) {
                        wp.NoteElement fn = (wp.NoteElement) elem;
                        if (fn.noteId == num) {
                            found = fn;
                            break;
                        }
                    }
                }
            }
            if (found != null) {
                footnoteNodes.add(found);
            }
        }
        if (footnoteNodes.isEmpty()) return;

        wp.NoteElement firstFn = (wp.NoteElement) footnoteNodes.get(0);
        // View type 12 yields the LayoutCache that holds the laid-out note paragraphs. It is built
        // from the first note found, and a null view ends the method before fontScale is touched.
        LayoutCache footTable = (LayoutCache) PoolFactory.createView(pageContainer.getControl(), firstFn, null, 12);
        if (footTable == null) return;
        footTable.owner = pageContainer;

        float oldFontScale = pageGeometry.fontScale;
        // Font scale is forced to -1 while notes are laid out and restored after the loop. No
        // return sits between the two, so it is always restored.
        pageGeometry.fontScale = -1.0f;

        // Width is the body width. The vertical budget footY is half the body height and is shared
        // by all endnotes. Example: a page 1000 high with top and bottom margins of 100 gives a
        // budget of 400.
        int footW = pageGeometry.pageWidth - pageGeometry.leftMargin - pageGeometry.rightMargin;
        int footH = pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin;
        int footY = footH / 2;

        // 1 marks the first paragraph of the block for breakLines and layoutTable. (flag | 1) ^ 1
        // clears bit 0 after it, so 1 becomes 0 and then stays 0.
        byte firstFlag = 1;
        int totalHeight = 0;

        Iterator fnIt = footnoteNodes.iterator();
        while (true) {
            if (!fnIt.hasNext()) break;
            wp.NoteElement fn = (wp.NoteElement) fnIt.next();
            long fnPos = fn.startOffset;
            long fnEnd = fn.endOffset;

            // Lays out the paragraphs of one note until its range is done or the shared budget
            // runs out. Once footY reaches 0, later notes get no lines at all.
            while (footY > 0 && fnPos < fnEnd) {
                model.DocumentNode paraElem = document.getParagraph(fnPos);
                if (paraElem == null) break;

                ParagraphView para;
                model.Attribute2 attrVal = paraElem.getAttribute();
                // attribute 4107 marks a paragraph that belongs to a table
                boolean attrRes = model.AttributeUtil.hasAttribute(attrVal, (short) 4107);

                if (attrRes) {
                    // A table paragraph is fetched again from the WPDocument and shown as a type 9
                    // table view; other paragraphs get a type 5 paragraph view.
                    paraElem = footnoteDoc.getParagraph(fnPos);
                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 9);
                } else {
                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 5);
                }

                if (para == null) break;

                para.startOffset = fnPos;
                para.endOffset = paraElem.getEndOffset();
                footTable.appendChild(para);
                para.x = 0;
                para.y = totalHeight;

                if (para.getType() == 9) {
                    // Notes use completedPage, not the body table layout, so a body table cut on
                    // this page keeps its continuation state for the next page.
                    completedPage.layoutTable(pageContainer.getControl(), document, pageContainer, layoutCursor, pageGeometry, frameState, (TableView) para, fnPos, 0, totalHeight, footW, footY, firstFlag, false);
                } else {
                    completedPage.reset();
                    model.AttributeUtil.applyParagraphAttributes(pageContainer.getControl(), frameState, paraElem.getAttribute());
                    office.layout.LayoutHelper.breakLines(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, para, fnPos, footW, footY, firstFlag);
                }

                int paraH = para.getSize((byte) 1);
                // A paragraph that produced no lines does not fit. Its view is taken out and this
                // note stops; the following notes still get a try with the same remaining budget.
                if (para.firstChild == null) {
                    footTable.removeChild(para);
                    break;
                }

                totalHeight += paraH;
                contentHeight += paraH;
                // The next paragraph starts where this view ended, which may be inside the current
                // element when breakLines cut it.
                fnPos = para.endOffset;
                footY -= paraH;
                firstFlag = (byte) ((firstFlag | 1) ^ 1);
            }
        }

        pageGeometry.fontScale = oldFontScale;
        // Nothing was laid out, so the container is dropped and the page's endnoteView keeps its
        // earlier value.
        if (contentHeight <= 0) return;

        // Gap of 8 points between the text above and the note block, converted with
        // Constants.pointToPixel.
        int sepGap = (int) (8.0f * constants.Constants.pointToPixel);

        int footerOrigin;
        // layoutPage lays out footnotes first. When this page has a footnote block, endnotes are
        // stacked 4 points above it; otherwise they sit on the bottom margin line.
        LayoutNode legacyFooter = node.footnoteView;
        if (legacyFooter != null) {
            footerOrigin = legacyFooter.y - (int) (4.0f * constants.Constants.pointToPixel);
        } else {
            footerOrigin = pageGeometry.pageHeight - pageGeometry.bottomMargin;
        }

        // Block top is the gap plus the block height above the origin. Example: origin 900, height
        // 120 and gap 10 give 770.
        int finalY = footerOrigin - (totalHeight + sepGap);

        // never overlap the body text already laid out on the page
        int bottomBound = pageGeometry.topMargin;
        view.LayoutNode curLine = node.firstChild;
        while (curLine != null) {
            int lineY = curLine.getY() + curLine.getHeight();
            if (lineY > bottomBound) bottomBound = lineY;
            curLine = curLine.getNextSibling();
        }
        // The block is pushed below the lowest body child and may then reach past the origin
        // rather than overlap text. Example: body ending at 800 moves the top to 800, and the
        // block starts at 810.
        if (finalY < bottomBound) finalY = bottomBound;

        footTable.x = pageGeometry.leftMargin;
        footTable.y = finalY + sepGap;
        footTable.width = footW;
        footTable.height = totalHeight;
        node.endnoteView = footTable;
    }

    // Notes referenced within the page's offset range, placed at the bottom of the page
    public final void layoutFootnotesTop(PageNode node) {
        // Only wp.WPDocument carries note references, so other documents get no footnote block.
        if (!(document instanceof wp.WPDocument)) return;
        wp.WPDocument footnoteDoc = (wp.WPDocument) document;
        // Uses the page's own start and end offsets, which is why layoutPage sets endOffset before
        // calling this.
        long startPos = node.startOffset;
        long endPos = node.endOffset;

        ArrayList nums = new ArrayList();
        Iterator refIt = footnoteDoc.footnoteRefs.iterator();
        int contentHeight = 0;
        while (true) {
            if (!refIt.hasNext()) break;
            // each entry is {offset, note id}
            long[] ref = (long[]) refIt.next();
            long refPos = ref[0];
            // Only references whose offset lies in [start, end) of this page are kept, so each
            // footnote appears on the page of its reference.
            if (refPos >= startPos && refPos < endPos) {
                nums.add((int) ref[1]);
            }
        }
        if (nums.isEmpty()) return;

        ArrayList footnoteNodes = new ArrayList();
        Iterator numIt = nums.iterator();
        while (true) {
            if (!numIt.hasNext()) break;
            int num = (Integer) numIt.next();
            wp.NoteElement found = null;

            // Footnote elements are kept in element list 3 and found by the same linear scan by id
            // as endnotes.
            model.ElementList elems = footnoteDoc.elementLists[3];
            if (elems != null) {
                for (int i = 0; i < elems.size; i++) {
                    model.DocumentNode elem = elems.get(i);
                    if (elem instanceof wp.NoteElement) {
                        wp.NoteElement fn = (wp.NoteElement) elem;
                        if (fn.noteId == num) {
                            found = fn;
                            break;
                        }
                    }
                }
            }
            if (found != null) {
                footnoteNodes.add(found);
            }
        }
        if (footnoteNodes.isEmpty()) return;

        wp.NoteElement firstFn = (wp.NoteElement) footnoteNodes.get(0);
        LayoutCache footTable = (LayoutCache) PoolFactory.createView(pageContainer.getControl(), firstFn, null, 12);
        if (footTable == null) return;
        footTable.owner = pageContainer;

        float oldFontScale = pageGeometry.fontScale;
        pageGeometry.fontScale = -1.0f;

        int footW = pageGeometry.pageWidth - pageGeometry.leftMargin - pageGeometry.rightMargin;
        int footH = pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin;
        // Footnotes get a third of the body height. Example: a body of 800 gives 266 after integer
        // division.
        int footY = footH / 3;

        byte firstFlag = 1;
        int totalHeight = 0;

        Iterator fnIt = footnoteNodes.iterator();
        while (true) {
            if (!fnIt.hasNext()) break;
            wp.NoteElement fn = (wp.NoteElement) fnIt.next();
            long fnPos = fn.startOffset;
            long fnEnd = fn.endOffset;

            while (footY > 0 && fnPos < fnEnd) {
                model.DocumentNode paraElem = document.getParagraph(fnPos);
                if (paraElem == null) break;

                ParagraphView para;
                model.Attribute2 attrVal = paraElem.getAttribute();
                // attribute 4107 marks a paragraph that belongs to a table
                boolean attrRes = model.AttributeUtil.hasAttribute(attrVal, (short) 4107);

                if (attrRes) {
                    paraElem = footnoteDoc.getParagraph(fnPos);
                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 9);
                } else {
                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 5);
                }

                if (para == null) break;

                para.startOffset = fnPos;
                para.endOffset = paraElem.getEndOffset();
                footTable.appendChild(para);
                para.x = 0;
                para.y = totalHeight;

                if (para.getType() == 9) {
                    completedPage.layoutTable(pageContainer.getControl(), document, pageContainer, layoutCursor, pageGeometry, frameState, (TableView) para, fnPos, 0, totalHeight, footW, footY, firstFlag, false);
                } else {
                    completedPage.reset();
                    model.AttributeUtil.applyParagraphAttributes(pageContainer.getControl(), frameState, paraElem.getAttribute());
                    office.layout.LayoutHelper.breakLines(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, para, fnPos, footW, footY, firstFlag);
                }

                int paraH = para.getSize((byte) 1);
                if (para.firstChild == null) {
                    footTable.removeChild(para);
                    break;
                }

                totalHeight += paraH;
                contentHeight += paraH;
                fnPos = para.endOffset;
                footY -= paraH;
                firstFlag = (byte) ((firstFlag | 1) ^ 1);
            }
        }

        pageGeometry.fontScale = oldFontScale;
        if (contentHeight <= 0) return;

        int sepGap = (int) (constants.Constants.pointToPixel * 8.0f);

        // Footnotes always hang from the bottom margin line. Their final position is stored on the
        // page so that the endnote block can stack above it.
        int footerOrigin = pageGeometry.pageHeight - pageGeometry.bottomMargin;
        int initialY = footerOrigin - (totalHeight + sepGap);

        // never overlap the body text already laid out on the page
        int bottomBound = pageGeometry.topMargin;
        view.LayoutNode curLine = node.firstChild;
        while (curLine != null) {
            int lineY = curLine.getY() + curLine.getHeight();
            if (lineY > bottomBound) bottomBound = lineY;
            curLine = curLine.getNextSibling();
        }
        // Same clamp as for endnotes: the block never starts above the lowest body child, even if
        // it then extends past the bottom margin.
        if (initialY < bottomBound) initialY = bottomBound;

        footTable.x = pageGeometry.leftMargin;
        footTable.y = initialY + sepGap;
        footTable.width = footW;
        footTable.height = totalHeight;
        node.footnoteView = footTable;
    }

    // Lays out one header or footer story into a LayoutCache container and returns it. It returns
    // null when the story, its first paragraph or a view is missing. Paragraphs stack downward
    // within a budget of half the body height minus 100. The header sits at headerMargin; the
    // footer is placed so its bottom lies footerMargin above the page bottom. fontScale is forced
    // to -1 and restored on every exit. With forLegacy, floating shapes found are kept in
    // floatingFrames.
    public final LayoutCache createHeaderFooter(PageNode node, boolean isHeader, byte subtype, boolean forLegacy) {
        model.Document doc = document;

        // header and footer content each live in their own high offset range
        long docTypeFlag = isHeader ? 1152921504606846976L : 2305843009213693952L;
        // The story is looked up by its range value and subtype. layoutHeaderAndFooter asks for
        // subtype 0 for a first-page header and 1 for the default header and footer.
        model.DocumentNode hfElem = doc.getHeaderFooter(docTypeFlag, subtype);
        if (hfElem == null) return null;

        long startPos = hfElem.getStartOffset();

        float savedFontScale = pageGeometry.fontScale;
        pageGeometry.fontScale = -1.0f;

        LayoutCache container = (LayoutCache) PoolFactory.createView(pageContainer.getControl(), hfElem, null, 12);
        if (container == null) { pageGeometry.fontScale = savedFontScale; return null; }

        container.owner = pageContainer;

        int origLeft = pageGeometry.leftMargin;
        int origTop = pageGeometry.headerMargin;
        container.x = origLeft;
        container.y = origTop;

        long endPos = hfElem.getEndOffset();
        int lineW = pageGeometry.pageWidth - pageGeometry.leftMargin - pageGeometry.rightMargin;
        // Height budget for the story. Example: page 1000 with top and bottom margins of 100 gives
        // (800 - 100) / 2 = 350.
        int lineH = (pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin - 100) / 2;

        model.DocumentNode paraElem = doc.getParagraph(startPos);
        if (paraElem == null) {
            Log.w("WPLayouter", "createTitleParagraph: paraElem is null at offset " + startPos);
            pageGeometry.fontScale = savedFontScale;
            return null;
        }

        ParagraphView titlePara;
        model.Attribute2 attrVal = paraElem.getAttribute();
        boolean attrRes = model.AttributeUtil.hasAttribute(attrVal, (short) 4107);

        if (attrRes) {
            paraElem = ((wp.WPDocument) doc).getParagraph(startPos);
            titlePara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 9);
        } else {
            titlePara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 5);
        }
        if (titlePara == null) { pageGeometry.fontScale = savedFontScale; return null; }

        container.appendChild(titlePara);
        titlePara.startOffset = startPos;
        titlePara.endOffset = paraElem.getEndOffset();

        // breakCode 1 from breakLines or layoutTable ends the story. isFirst makes the first
        // paragraph stay even when it produced no lines.
        int breakCode = 0;
        byte firstFlag = 1;
        boolean isFirst = true;
        int totalHeight = 0;
        boolean debug = debugEnabled;

        while (true) {
            // Tested again at the end of each pass, so a story that is already used up never
            // creates another paragraph view.
            if (lineH <= 0 || startPos >= endPos) break;
            if (breakCode == 1) break;

            titlePara.x = 0;
            titlePara.y = totalHeight;

            if (titlePara.getType() == 9) {
                // The table call receives breakPara != null from the body layout, so a pending
                // body continuation is passed along when a header or footer table is laid out.
                breakCode = completedPage.layoutTable(pageContainer.getControl(), document, pageContainer, layoutCursor, pageGeometry, frameState, (TableView) titlePara, startPos, 0, totalHeight, lineW, lineH, firstFlag, (breakPara != null));
            } else {
                completedPage.reset();
                ReaderControl ctrl = pageContainer.getControl();
                view.LineStyle attr = frameState;
                model.Attribute2 elemAttr = paraElem.getAttribute();
                model.AttributeUtil.applyParagraphAttributes(ctrl, attr, elemAttr);

                // This diagnostic block, down to the end of the line and leaf dumps, runs only
                // with debug logging on and only for headers; it changes nothing.
                if (debug && isHeader) {
                    StringBuilder sb = new StringBuilder("[HEADER-DIAG] layoutHFParagraph: paraAttr leftIndent=");
                    sb.append(frameState.leftIndent);
                    sb.append(", rightIndent=");
                    sb.append(frameState.rightIndent);
                    sb.append(", specialIndent=");
                    sb.append(frameState.specialIndent);
                    sb.append(", spanW=");
                    sb.append(lineW);
                    sb.append(", spanH=");
                    sb.append(lineH);
                    sb.append(", paraOffset=[");
                    sb.append(paraElem.getStartOffset());
                    sb.append(",");
                    sb.append(paraElem.getEndOffset());
                    LogFormatter.appendAndLog(sb, "]", "WPLayouter");
                }

                breakCode = office.layout.LayoutHelper.breakLines(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, titlePara, startPos, lineW, lineH, firstFlag);

                if (debug && isHeader) {
                    StringBuilder sb2 = new StringBuilder("[HEADER-DIAG] layoutHFParagraph: after layoutPara breakType=");
                    sb2.append(breakCode);
                    sb2.append(", paraSize=");
                    sb2.append(titlePara.width);
                    sb2.append("x");
                    sb2.append(titlePara.getSize((byte) 1));
                    sb2.append(", paraXY=(");
                    sb2.append(titlePara.x);
                    sb2.append(",");
                    sb2.append(titlePara.y);
                    sb2.append("), paraEndOffset=");
                    app.log.LogHelper.appendAndLog(sb2, titlePara.endOffset, "WPLayouter");

                    view.LayoutNode lineNode = titlePara.firstChild;
                    int lineIdx = 0;
                    while (lineNode != null) {
                        StringBuilder lineSb = new StringBuilder("[HEADER-DIAG]   line[");
                        lineSb.append(lineIdx);
                        lineSb.append("]: xy=(");
                        lineSb.append(lineNode.getX());
                        lineSb.append(",");
                        lineSb.append(lineNode.getY());
                        lineSb.append("), size=");
                        lineSb.append(lineNode.getWidth());
                        lineSb.append("x");
                        lineSb.append(lineNode.getSize((byte) 1));
                        lineSb.append(", offset=[");
                        lineSb.append(lineNode.getStartOffset());
                        lineSb.append(",");
                        lineSb.append(lineNode.getEndOffset());
                        lineSb.append("]");
                        Log.d("WPLayouter", lineSb.toString());

                        view.LayoutNode leafNode = lineNode.getFirstChild();
                        int leafIdx = 0;
                        while (leafNode != null) {
                            String leafText = "";
                            String fontInfo = "";
                            if (leafNode instanceof LeafView) {
                                LeafView leaf = (LeafView) leafNode;
                                leafText = leaf.getText();
                                if (leafText != null && leafText.length() > 20)
                                    leafText = leafText.substring(0, 20) + "...";
                                view.CharAttributes attrs = leaf.style;
                                if (attrs != null) {
                                    fontInfo = ", fontSize=" + attrs.fontSize + ", fontIndex=" + attrs.fontIndex;
                                }
                            }
                            StringBuilder leafSb = new StringBuilder("[HEADER-DIAG]     leaf[");
                            leafSb.append(leafIdx);
                            leafSb.append("]: xy=(");
                            leafSb.append(leafNode.getX());
                            leafSb.append(",");
                            leafSb.append(leafNode.getY());
                            leafSb.append("), size=");
                            leafSb.append(leafNode.getWidth());
                            leafSb.append("x");
                            leafSb.append(leafNode.getHeight());
                            leafSb.append(fontInfo);
                            leafSb.append(", text=\"");
                            leafSb.append(leafText);
                            leafSb.append("\"");
                            Log.d("WPLayouter", leafSb.toString());
                            leafNode = leafNode.getNextSibling();
                            leafIdx++;
                        }
                        lineNode = lineNode.getNextSibling();
                        lineIdx++;
                    }
                }
            }

            // A paragraph after the first that produced no lines means the budget is spent. Its
            // view is removed and the story ends there.
            int paraH = titlePara.getSize((byte) 1);
            if (!isFirst && titlePara.firstChild == null) {
                container.removeChild(titlePara);
                break;
            }

            totalHeight += paraH;
            // The budget shrinks by the height just used, and the offset moves to where this view
            // ended.
            lineH += paraH * -1;
            startPos = titlePara.endOffset;

            // Floating shapes are attached to the page passed in. With forLegacy they are also
            // kept in floatingFrames, so later pages that reuse this container can attach them
            // again.
            collectFloatingObjects(node, titlePara, forLegacy);

            if (lineH <= 0 || startPos >= endPos) break;
            if (breakCode == 1) break;

            paraElem = doc.getParagraph(startPos);
            if (paraElem == null) {
                Log.w("WPLayouter", "createTitleParagraph: paraElem is null at offset " + startPos + ", stopping title creation");
                break;
            }

            attrVal = paraElem.getAttribute();
            attrRes = model.AttributeUtil.hasAttribute(attrVal, (short) 4107);
            if (attrRes) {
                paraElem = ((wp.WPDocument) doc).getParagraph(startPos);
                titlePara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 9);
            } else {
                titlePara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 5);
            }
            // A failed view creation discards the whole container, not just the rest of the story,
            // and restores fontScale first.
            if (titlePara == null) { pageGeometry.fontScale = savedFontScale; return null; }

            titlePara.startOffset = startPos;
            container.appendChild(titlePara);

            // Clears bit 0 so later paragraphs are not laid out as the story's first: 1 becomes 0.
            firstFlag = (byte) ((firstFlag | 1) ^ 1);
            isFirst = false;
        }

        container.width = lineW;
        container.height = totalHeight;

        if (!isHeader) {
            // Footer bottom edge sits footerMargin above the page bottom. Example: page 1000,
            // footer height 80 and footerMargin 50 give y 870.
            container.y = pageGeometry.pageHeight - totalHeight - pageGeometry.footerMargin;
        }

        if (debug && isHeader) {
            StringBuilder sb = new StringBuilder("[HEADER-DIAG] layoutHFParagraph DONE: titleView xy=(");
            sb.append(container.x);
            sb.append(",");
            sb.append(container.y);
            sb.append("), size=");
            sb.append(container.width);
            sb.append("x");
            sb.append(container.height);
            sb.append(", titleHeight=");
            sb.append(totalHeight);
            sb.append(", breakType=");
            StringHelper.appendAndLog(breakCode, "WPLayouter", sb);
        }

        pageGeometry.fontScale = savedFontScale;
        return container;
    }

    // Attaches a header and a footer to the page and shrinks the body area in pageGeometry so the
    // text stays clear of them. Except for the first-page header, each container is built once and
    // shared by later pages. Those later pages get the container's floating shapes again from
    // floatingFrames, matched by offset range. Because topMargin is increased rather than set,
    // pageGeometry has to be refilled from the section before each call.
    public final void layoutHeaderAndFooter(PageNode node) {
        int savedTopMargin = 0;

        // the first page gets its own header when the document asks for a distinct title page
        boolean needsNewHeader = false;
        if (node.pageNumber == 1) {
            model.Document doc = document;
            if (doc instanceof wp.WPDocument) {
                wp.WPDocument headerDoc = (wp.WPDocument) doc;
                if (headerDoc.titlePage) {
                    needsNewHeader = true;
                }
            }
        }

        ArrayList frames = floatingFrames;
        boolean debug = debugEnabled;

        if (needsNewHeader) {
            // Rebuilt on every call for page 1, and built without adding its floating shapes to
            // floatingFrames, so they never reach another page.
            firstPageHeaderView = createHeaderFooter(node, true, (byte) 0, false);
            if (firstPageHeaderView != null) {
                int savedMargin = pageGeometry.headerMargin;
                int savedHeight = firstPageHeaderView.getLayoutSpan((byte) 1);
                savedTopMargin = pageGeometry.topMargin;
                int adjusted = savedMargin + savedHeight;
                // topMargin first grows by headerMargin, then becomes headerMargin + header height
                // when that is larger and still inside the page. Example: top 100, headerMargin
                // 50, header 80 gives 150, and 130 is smaller so it stays 150; a header of 120
                // makes it 170.
                if (adjusted > (pageGeometry.topMargin += savedMargin)) {
                    if (adjusted < pageGeometry.pageHeight) {
                        pageGeometry.topMargin = adjusted;
                    }
                }
                if (debug) {
                    StringBuilder sb = new StringBuilder("[HEADER-DIAG] layoutHeaderAndFooter(firstPage): headerMargin=");
                    sb.append(pageGeometry.headerMargin);
                    sb.append(", headerContentH=");
                    sb.append(savedHeight);
                    sb.append(", tmpH=");
                    sb.append(adjusted);
                    sb.append(", origTopMargin=");
                    sb.append(savedTopMargin);
                    sb.append(", finalTopMargin=");
                    StringHelper.appendAndLog(pageGeometry.topMargin, "WPLayouter", sb);
                }
                // The first-page header's parent is the page being laid out.
                firstPageHeaderView.parent = node;
            }
            node.headerView = firstPageHeaderView;
        } else if (headPage == null) {
            // Default header built the first time a page needs it. If the story is missing,
            // headPage stays null and the next page tries again.
            headPage = createHeaderFooter(node, true, (byte) 1, true);
            if (headPage != null) {
                int savedMargin = pageGeometry.headerMargin;
                int savedHeight = headPage.getLayoutSpan((byte) 1);
                savedTopMargin = pageGeometry.topMargin;
                int adjusted = savedMargin + savedHeight;
                if (adjusted > (pageGeometry.topMargin += savedMargin)) {
                    if (adjusted < pageGeometry.pageHeight) {
                        pageGeometry.topMargin = adjusted;
                    }
                }
                if (debug) {
                    StringBuilder sb = new StringBuilder("[HEADER-DIAG] layoutHeaderAndFooter: headerMargin=");
                    sb.append(pageGeometry.headerMargin);
                    sb.append(", headerContentH=");
                    sb.append(savedHeight);
                    sb.append(", tmpH=");
                    sb.append(adjusted);
                    sb.append(", origTopMargin=");
                    sb.append(savedTopMargin);
                    sb.append(", finalTopMargin=");
                    sb.append(pageGeometry.topMargin);
                    sb.append(", pageHeight=");
                    sb.append(pageGeometry.pageHeight);
                    sb.append(", pageWidth=");
                    sb.append(pageGeometry.pageWidth);
                    sb.append(", leftMargin=");
                    sb.append(pageGeometry.leftMargin);
                    sb.append(", headerXY=(");
                    sb.append(headPage.x);
                    sb.append(",");
                    sb.append(headPage.y);
                    sb.append("), headerSize=");
                    sb.append(headPage.width);
                    sb.append("x");
                    StringHelper.appendAndLog(headPage.height, "WPLayouter", sb);
                }
                // The parent is set only when the container is created; pages that reuse it below
                // do not reassign it.
                headPage.parent = node;
            }
            node.headerView = headPage;
        } else {
            // Reused header: the same margin arithmetic as above, using the stored container's
            // height.
            int origTopMargin = pageGeometry.topMargin;
            int headerContentH = headPage.getLayoutSpan((byte) 1);
            int headerMargin = pageGeometry.headerMargin;
            int tmpH = headerMargin + headerContentH;

            pageGeometry.topMargin = origTopMargin + headerMargin;
            if (tmpH > pageGeometry.topMargin) {
                if (tmpH < pageGeometry.pageHeight) {
                    pageGeometry.topMargin = tmpH;
                }
            }
            if (debug) {
                StringBuilder sb = new StringBuilder("layoutHeaderAndFooter(page2+): pageNumber=");
                sb.append(node.pageNumber);
                sb.append(", origTopMargin=");
                sb.append(origTopMargin);
                sb.append(", headerMargin=");
                sb.append(pageGeometry.headerMargin);
                sb.append(", headerContentH=");
                sb.append(headerContentH);
                sb.append(", tmpH=");
                sb.append(tmpH);
                sb.append(", finalTopMargin=");
                sb.append(pageGeometry.topMargin);
                sb.append(", pageHeight=");
                LogMessageBuilder.appendAndLog(pageGeometry.pageHeight, "WPLayouter", sb);
            }

            // the top four bits of an offset tell which story (header, footer) it belongs to
            Iterator it = frames.iterator();
            while (it.hasNext()) {
                ShapeBase inline = (ShapeBase) it.next();
                long mask = inline.startOffset & 0xf000000000000000L;
                // Only shapes whose offset carries the range value createHeaderFooter uses for
                // headers are attached here. Footer shapes are matched the same way in the footer
                // branch.
                if (mask != 1152921504606846976L) continue;
                node.attachFloatingObject(inline);
                node.registerFloatingObject(inline);
            }
            node.headerView = headPage;
        }

        // Footer built once. Later pages reuse its y position from that first build, which was
        // computed from the first page's geometry.
        if (footerView == null) {
            footerView = createHeaderFooter(node, false, (byte) 1, true);
            if (footerView != null) {
                int footerY = footerView.y;
                int bottomLimit = pageGeometry.pageHeight;
                // The body bottom rises to the footer's top when the footer reaches above the
                // bottom margin line. Example: page 1000, bottomMargin 80, footer y 870; 870 <
                // 920, so bottomMargin becomes 130.
                if (footerY < bottomLimit - pageGeometry.bottomMargin) {
                    pageGeometry.bottomMargin = bottomLimit - footerY;
                }
                footerView.parent = node;
            }
        } else {
            int footerY = footerView.y;
            int bottomLimit = pageGeometry.pageHeight;
            if (footerY < bottomLimit - pageGeometry.bottomMargin) {
                pageGeometry.bottomMargin = bottomLimit - footerY;
            }

            Iterator it = frames.iterator();
            while (it.hasNext()) {
                ShapeBase inline = (ShapeBase) it.next();
                long mask = inline.startOffset & 0xf000000000000000L;
                if (mask != 2305843009213693952L) continue;
                node.attachFloatingObject(inline);
                node.registerFloatingObject(inline);
            }
        }

        // Set even when no footer exists, which leaves the page's footer null.
        node.footerView = footerView;
    }

    // Lays out one page. It numbers the page, sizes the header and footer, then fills the body
    // from layoutOffset with paragraph (type 5) and table (type 9) views until height runs out or
    // a result ends the page. It records a continuation in breakPara and adds footnotes, plus
    // endnotes on the last page. It returns the last breakLines or layoutTable result; 1, 3 and 4
    // end the page. A page left empty with no range is removed and its number given back.
    public final int layoutPage(PageNode page) {
        if (debugEnabled) {
            long threadId = Thread.currentThread().getId();
            String threadName = Thread.currentThread().getName();
            Log.w("WPLayouter",
                    "========== [layoutPage] START page="
                            + pageCount + " thread=" + threadId + "("
                            + threadName + ") ==========");
        }

        // Post-increment: this page takes the current number and the next page gets one more.
        page.setPageNumber(pageCount++);
        // Runs before the body area is read because it changes topMargin and bottomMargin.
        layoutHeaderAndFooter(page);

        LayoutContext2 pageInfo = pageGeometry;
        // 检查页面尺寸是否有效
        int pageWidth = pageInfo.pageWidth;
        int pageHeight = pageInfo.pageHeight;
        int totalMarginH = pageInfo.leftMargin + pageInfo.rightMargin;
        int totalMarginV = pageInfo.topMargin + pageInfo.bottomMargin;

        // 如果页面尺寸无效，使用默认A4纸尺寸
        if (pageWidth <= totalMarginH || pageHeight <= totalMarginV) {
            // Reached when the page is no wider or taller than its margins, which would leave no
            // body area. A4 dimensions scaled by Constants.scale are used instead. Example: width
            // 0 and height 0 with zero margins trigger it.
            int defaultWidth = (int) (11906.0F * constants.Constants.scale);  // A4纸宽度
            int defaultHeight = (int) (16838.0F * constants.Constants.scale);  // A4纸高度

            if (debugEnabled) {
                StringBuilder warnMsg = new StringBuilder();
                warnMsg.append("layoutPage: invalid page dims width=").append(pageWidth)
                        .append(" height=").append(pageHeight)
                        .append(" margins(L/T/R/B)=")
                        .append(pageInfo.leftMargin).append("/").append(pageInfo.topMargin).append("/")
                        .append(pageInfo.rightMargin).append("/").append(pageInfo.bottomMargin)
                        .append(", falling back to A4 ").append(defaultWidth).append("x").append(defaultHeight);
                Log.e("WPLayouter", warnMsg.toString());
            }

            // 使用默认尺寸
            pageInfo.pageWidth = defaultWidth;
            pageInfo.pageHeight = defaultHeight;

            // 如果边距也无效，使用默认边距
            int defaultMargin = (int) (constants.Constants.scale * 1440.0F); // 1英寸 = 1440 twips
            // Margins are replaced by one inch each only when they would leave less than 100 units
            // of the A4 height; the width check below works the same way.
            if (totalMarginV >= defaultHeight - 100) {
                if (debugEnabled) {
                    Log.w("WPLayouter", "layoutPage: fallback margins T/B - was T=" + pageInfo.topMargin + " B=" + pageInfo.bottomMargin + ", reset to " + defaultMargin);
                }
                pageInfo.topMargin = defaultMargin;
                pageInfo.bottomMargin = defaultMargin;
            }
            if (totalMarginH >= defaultWidth - 100) {
                if (debugEnabled) {
                    Log.w("WPLayouter", "layoutPage: fallback margins L/R - was L=" + pageInfo.leftMargin + " R=" + pageInfo.rightMargin + ", reset to " + defaultMargin);
                }
                pageInfo.leftMargin = defaultMargin;
                pageInfo.rightMargin = defaultMargin;
            }
        }

        // 设置页面属性
        page.width = pageInfo.pageWidth;
        page.height = pageInfo.pageHeight;
        page.leftMargin = pageInfo.leftMargin;
        page.topMargin = pageInfo.topMargin;
        page.rightMargin = pageInfo.rightMargin;
        page.bottomMargin = pageInfo.bottomMargin;
        // The page starts where the previous page stopped.
        page.setStartOffset(layoutOffset);

        // 计算工作区域（页面区域减去边距）
        int spanX = pageInfo.leftMargin;
        int spanY = pageInfo.topMargin;
        int spanW = pageInfo.pageWidth - spanX - pageInfo.rightMargin;
        int spanH = pageInfo.pageHeight - spanY - pageInfo.bottomMargin;

        if (debugEnabled) {
            StringBuilder layoutMsg = new StringBuilder();
            layoutMsg.append("layoutPage: page ").append(page.getPageNumber()).append(" dimensions - ")
                    .append("width=").append(pageInfo.pageWidth).append(", height=").append(pageInfo.pageHeight)
                    .append(", margins(L/T/R/B)=")
                    .append(pageInfo.leftMargin).append("/").append(pageInfo.topMargin).append("/")
                    .append(pageInfo.rightMargin).append("/").append(pageInfo.bottomMargin)
                    .append(", available area: ").append(spanW).append("x").append(spanH);
            Log.d("WPLayouter", layoutMsg.toString());
        }

        int layoutResult = 0;
        int y = spanY;
        int availH = spanH;
        long docEnd = document.getLength();//获取文档结束位置
        // 要布局的元素：breakPara（上一页剩余内容）的元素，或者当前位置的元素
        model.DocumentNode elem = null;
        // A continuation from the previous page takes priority over the paragraph at layoutOffset.
        if (breakPara != null) {
            elem = breakPara.getElement();
        } else {
            // 获取当前位置对应的元素
            elem = document.getParagraph(layoutOffset);
        }
        if (elem != null && debugEnabled) {
            String elemSource = (breakPara != null) ? "breakPara" : "fresh paragraph";
            Log.d("WPLayouter", "layoutPage: offset=" + layoutOffset + ", using " + elemSource +
                    ", elem range=" + elem.getStartOffset() + "-" + elem.getEndOffset());
        }

        // Without an element nothing can be laid out, so layoutFailed ends the caller's loop. The
        // page keeps its number and stays in the container.
        if (elem == null) {
            if (debugEnabled)
                Log.e("WPLayouter", "layoutPage: elem is null at offset " + layoutOffset + ", marking layout as failed to prevent infinite loop");
            layoutFailed = true;
            return 0;
        }

        // 检查 breakPara 是否仍然有效，无效则清除
        if (breakPara != null) {
            // A continuation is dropped when its element ends at or before layoutOffset, starts
            // after it, or, for a table, when the model now has a different range at that offset.
            model.DocumentNode breakElem = breakPara.getElement();
            if (breakElem != null) {
                // 检查1：breakElem 的结束位置必须大于 currentLayoutOffset
                if (breakElem.getEndOffset() <= layoutOffset) {
                    if (debugEnabled) {
                        Log.d("WPLayouter", "layoutPage: breakPara is stale - breakElem.endOffset=" + breakElem.getEndOffset() +
                                " <= currentLayoutOffset=" + layoutOffset + ", clearing it");
                    }
                    breakPara = null;
                }
                // 检查2：breakElem 的起始位置不能大于 currentLayoutOffset
                else if (breakElem.getStartOffset() > layoutOffset) {
                    if (debugEnabled) {
                        Log.d("WPLayouter", "layoutPage: breakPara startOffset is invalid - breakElem.startOffset=" + breakElem.getStartOffset() +
                                " >= currentLayoutOffset=" + layoutOffset + ", clearing it");
                    }
                    breakPara = null;
                }
                // 检查3：如果breakPara是表格，检查document中是否存在相同范围的表格元素
                else if (breakElem.getType() == 2) {
                    // Scans every paragraph for the one covering layoutOffset. A covering element
                    // with the same start and end keeps the continuation; any other covering
                    // element, or none, drops it. Example: the break table was [200,400] and the
                    // model now has [200,380] at offset 250, so the continuation is dropped.
                    model.ElementList currentElemList = document.getParagraphs(0L);
                    if (currentElemList != null) {
                        boolean tableStillExists = false;
                        for (int k = 0; k < currentElemList.size; k++) {
                            model.DocumentNode checkElem = currentElemList.get(k);
                            if (checkElem != null && checkElem.getStartOffset() <= layoutOffset && checkElem.getEndOffset() > layoutOffset) {
                                if (checkElem.getStartOffset() == breakElem.getStartOffset() && checkElem.getEndOffset() == breakElem.getEndOffset()) {
                                    tableStillExists = true;
                                    break;
                                } else {
                                    if (debugEnabled) {
                                        Log.w("WPLayouter", "layoutPage: breakPara table element is outdated - " +
                                                "breakElem range=" + breakElem.getStartOffset() + "-" + breakElem.getEndOffset() +
                                                ", actual table range=" + checkElem.getStartOffset() + "-" + checkElem.getEndOffset() +
                                                ", clearing breakPara");
                                    }
                                    breakPara = null;
                                    break;
                                }
                            }
                        }
                        if (!tableStillExists && breakPara != null) {
                            if (debugEnabled) {
                                Log.d("WPLayouter", "layoutPage: no valid table found for breakPara at offset "
                                        + layoutOffset + ", clearing it");
                            }
                            breakPara = null;
                        }
                    }
                }
            }
        }

        // 获取段落布局容器
        ParagraphView para = breakPara;

        if (para == null) {
            // 带有 0x100B 属性的元素使用类型 9 的视图
            if (model.AttributeUtil.getInstance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                elem = document.getParagraph(layoutOffset);
                para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
            } else {
                para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
            }
        }
        if (para == null) {
            if (debugEnabled) {
                String elemType = (elem != null) ? elem.getClass().getSimpleName() : "null";
                Log.e("WPLayouter", "layoutPage: Failed to create ParagraphView at offset " +
                        layoutOffset + ", elem=" + elemType + ", marking layout as failed to prevent infinite loop");
            }
            layoutFailed = true;
            return 0;
        }

        PageNode currentPage = page;
        // The first view is attached before layout. A continuation starts at layoutOffset rather
        // than at its element start. Example: element [100,250] with offset 180 gives a view
        // starting at 180.
        currentPage.addChild(para);
        // 确保 para 的 offset 范围有效
        para.setStartOffset(Math.max(layoutOffset, elem.getStartOffset()));
        para.setEndOffset(elem.getEndOffset());
        if (debugEnabled) {
            // 检查 para 的 offset 范围是否有效
            if (para.getStartOffset() == para.getEndOffset()) {
                Log.e("WPLayouter", "layoutPage: CRITICAL - para view has empty range! " +
                        "startOffset=" + para.getStartOffset() + ", endOffset=" + para.getEndOffset() +
                        ", currentOffset=" + layoutOffset +
                        ", elem range=" + elem.getStartOffset() + "-" + elem.getEndOffset() +
                        ", elem type=" + (int) elem.getType());
            }
        }

        // 主循环 - 布局页面内容（只处理一页，如果空间不足则返回，等待下一页继续）
        int loopCount = 0;  // 防止无限循环的计数器
        // Offset seen at the previous iteration, used to detect an iteration that did not move.
        long lastOffsetBeforeLayout = -1;  // 记录循环前的offset，用于检测无进展
        // Starts at 1, marking the page's first paragraph for breakLines and layoutTable; it is
        // changed after the first view is placed.
        int layoutFlags = 1;
        // The page's first view is placed even when nothing of it fits, so every page takes some
        // content.
        boolean isFirstPara = true;  // 页面的第一个段落即使放不下也放入

        // Each iteration lays out the current view at y with availH height left. It then places
        // the view or ends the page, and prepares the next view.
        while (availH > 0) {
            long currentLayoutOffset = layoutOffset;
            if (currentLayoutOffset >= docEnd) {
                break;
            }

            // 上一轮的结果要求换页时退出循环
            if (layoutResult == 1 || layoutResult == 3 || layoutResult == 4) {
                break;
            }

            // 防止无限循环：检查循环次数
            loopCount++;
            if (loopCount > 1000) {
                if (debugEnabled) {
                    Log.e("WPLayouter", "layoutPage: CRITICAL - exceeded max loop count 1000, " +
                            "currentLayoutOffset=" + layoutOffset + ", docMaxEnd=" + docEnd +
                            ", marking layout as failed to prevent ANR");
                }
                layoutFailed = true;
                break;
            }
            // 防止offset没有进展导致的无限循环
            if (currentLayoutOffset == lastOffsetBeforeLayout && loopCount > 10) {
                if (debugEnabled) {
                    Log.e("WPLayouter", "layoutPage: CRITICAL - currentLayoutOffset stuck at " +
                            layoutOffset + " for " + loopCount +
                            " iterations, trying to force-advance to prevent ANR");
                }
                // 如果offset卡住，强制推进offset，可能跳过一些内容
                long previousOffset = layoutOffset;
                // Reached after ten iterations when the offset equals the previous iteration's.
                // The current view is dropped and the offset moves by one character, so that
                // character is not laid out. Example: stuck at 300 gives 301. At the document end
                // nothing can move, and layoutFailed is set.
                long forcedAdvance = Math.min(previousOffset + 1, docEnd);
                if (forcedAdvance > previousOffset) {
                    breakPara = null;
                    try {
                        currentPage.removeChild(para);
                    } catch (Exception e) {
                        // ignored
                    }
                    layoutOffset = forcedAdvance;
                    if (debugEnabled) {
                        Log.w("WPLayouter", "layoutPage: forced offset advance " + previousOffset +
                                " -> " + layoutOffset + " to continue layout (will start next page from new offset)");
                    }
                } else {
                    layoutFailed = true;
                }
                break;
            }
            lastOffsetBeforeLayout = currentLayoutOffset;

            para.setLocation(spanX, y);

            if (para.getType() == 9) {
                // The body table layout keeps continuation state for one table. It is reset when
                // this view's parent view belongs to another element.
                if (para.getParentView() != null && para.getParentView().getElement() != elem) {
                    cursorA.reset();
                }
                layoutResult = cursorA.layoutTable(pageContainer.getControl(),
                        document, pageContainer, layoutCursor, pageGeometry, frameState,
                        (TableView) para, layoutOffset, spanX, y, spanW, availH,
                        layoutFlags, breakPara != null);
            } else {
                // Plain paragraphs reset the table state and load fresh paragraph attributes into
                // frameState before breaking lines.
                cursorA.reset();
                model.AttributeUtil.getInstance().applyParagraphAttributes(pageContainer.getControl(), frameState, elem.getAttribute());
                long paraStartBefore = para.getStartOffset();
                long paraEndBefore = para.getEndOffset();
                layoutResult = office.layout.LayoutHelper.breakLines(pageContainer.getControl(), document, layoutCursor,
                        pageGeometry, frameState, para, layoutOffset, spanW, availH, layoutFlags);
                if (debugEnabled && (para.getStartOffset() != paraStartBefore || para.getEndOffset() != paraEndBefore)) {
                    Log.w("WPLayouter", "layoutPage: para view range changed after layoutPara! before=[" + paraStartBefore
                            + "-" + paraEndBefore + "], after=[" + para.getStartOffset() + "-" + para.getEndOffset() + "]");
                }
            }

            if (layoutResult != 3) {
                finalizing = false;
            }

            int paraHeight = para.getSize((byte) 1);//获取段落高度
            // A height of Integer.MAX_VALUE is treated as 0 so it cannot wrap y or availH.
            if (paraHeight == Integer.MAX_VALUE) {
                paraHeight = 0;
            }
            // 只占一个字符的元素被移到后面时不占高度
            if ((layoutResult == 3 || layoutResult == 4) && elem.getEndOffset() - elem.getStartOffset() == 1L) {
                paraHeight = 0;
            }

            // 是否放得下这个段落
            boolean canPlace = isFirstPara || para.getFirstChild() != null || breakPara != null;
            // Later views are placed only when they produced lines or are a continuation; the
            // first view is always placed.
            if (canPlace) {
                if (para.getType() != 9) {
                    // Table views are kept out of the view collector; paragraph views are
                    // collected and flushed at the end of the page.
                    pageContainer.getViewCollector().add(para);
                }

                // 收集浮动对象
                collectFloatingObjects(currentPage, para, false);

                // Floating shapes are attached to the page without adding them to floatingFrames.
                // Then y moves down by the placed height.
                y += paraHeight;

                // 优先使用 para 的 endOffset，无效时使用 elem 的 endOffset
                long paraEndOffset = para.getEndOffset();
                // An end of 0, or one equal to the start, means the view recorded no range. The
                // element end is used instead. If that is also unusable, up to 20 following
                // offsets are searched for a paragraph with a real range.
                if (paraEndOffset == 0 || paraEndOffset == para.getStartOffset()) {
                    if (debugEnabled) {
                        Log.w("WPLayouter", "layoutPage: para view has invalid endOffset=" + paraEndOffset +
                                ", trying to use elem.getEndOffset()=" + elem.getEndOffset() +
                                ", para range=[" + para.getStartOffset() + "," + paraEndOffset +
                                "], elem range=[" + elem.getStartOffset() + "," + elem.getEndOffset() + "]");
                    }
                    paraEndOffset = elem.getEndOffset();
                    // 如果elem的endOffset也无效，查找下一个有效元素，避免无限循环
                    if (paraEndOffset <= para.getStartOffset() || paraEndOffset > docEnd) {
                        if (debugEnabled) {
                            Log.e("WPLayouter", "layoutPage: elem endOffset is also invalid=" + paraEndOffset +
                                    ", trying to find next paragraph to prevent infinite loop");
                        }
                        long searchOffset = Math.max(para.getStartOffset() + 1, layoutOffset + 1);
                        model.DocumentNode nextElem = null;
                        int searchAttempts = 0;
                        while (searchOffset < docEnd && searchAttempts < 20) {
                            nextElem = document.getParagraph(searchOffset);
                            if (nextElem != null && nextElem.getEndOffset() > nextElem.getStartOffset()) {
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "layoutPage: found next valid paragraph at offset " +
                                            searchOffset + ", range=[" + nextElem.getStartOffset() + "," + nextElem.getEndOffset() +
                                            "], will skip current invalid para and continue with next");
                                }
                                // The unusable view is removed, and the next iteration resumes at
                                // the paragraph found.
                                currentPage.removeChild(para);
                                // 更新 offset 到下一个段落的起始位置
                                layoutOffset = nextElem.getStartOffset();
                                if (debugEnabled) {
                                    Log.d("WPLayouter", "layoutPage: deleted invalid para, advanced currentLayoutOffset to " + layoutOffset);
                                }
                                break;
                            }
                            searchOffset++;
                            searchAttempts++;
                        }
                        // nextElem is null only when the last lookup returned null or no offset
                        // was tried, and then layout is declared failed.
                        if (nextElem == null) {
                            if (debugEnabled) {
                                Log.e("WPLayouter", "layoutPage: CRITICAL - cannot find valid next paragraph " +
                                        "after invalid para at offset " + para.getStartOffset() + ", marking layout as failed to prevent infinite loop");
                            }
                            layoutFailed = true;
                            break;
                        }
                        continue;
                    } else {
                        // 修复 para 的 endOffset
                        para.setEndOffset(paraEndOffset);
                        if (debugEnabled) {
                            Log.w("WPLayouter", "layoutPage: corrected para endOffset to " + paraEndOffset);
                        }
                    }
                }
                // 更新布局偏移量（使用修正后的 paraEndOffset）
                layoutOffset = paraEndOffset;
                // layoutOffset now points at the end of the placed text, and the available height
                // loses the placed height.
                availH -= paraHeight;
                if (debugEnabled) {
                    Log.d("WPLayouter", "layoutPage: after para " + para.getStartOffset() + "-" + para.getEndOffset()
                            + ", paraHeight=" + paraHeight + ", spanH remaining=" + availH
                            + ", currentLayoutOffset=" + layoutOffset + " (page height="
                            + (pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin) + ")");
                }

                // 还有空间时准备下一个段落
                if (availH > 0 && layoutOffset < docEnd
                        && layoutResult != 1 && layoutResult != 3 && layoutResult != 4) {
                    // The next view is prepared only when space and text remain and the last
                    // result did not end the page.
                    elem = document.getParagraph(layoutOffset);
                    // Up to ten offsets after a gap are tried. A paragraph found this way moves
                    // layoutOffset to its start.
                    if (elem == null && layoutOffset < docEnd) {
                        if (debugEnabled) {
                            Log.d("WPLayouter", "layoutPage: elem is null at offset " + layoutOffset
                                    + ", trying to find next paragraph");
                        }
                        int searchAttempts = 0;
                        long searchOffset = layoutOffset + 1;
                        while (searchOffset < docEnd && searchAttempts < 10) {
                            elem = document.getParagraph(searchOffset);
                            if (elem != null) {
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "layoutPage: found paragraph at offset "
                                            + searchOffset + ", range=[" + elem.getStartOffset() + "," + elem.getEndOffset() + "]"
                                            + " (searched " + searchAttempts + " positions)");
                                }
                                // 更新 currentLayoutOffset 到找到的段落的起始位置
                                layoutOffset = elem.getStartOffset();
                                break;
                            }
                            searchOffset++;
                            searchAttempts++;
                        }
                    }

                    if (elem == null) {
                        // 仍然找不到，很可能是并发更新导致元素暂时不存在，结束当前页的布局
                        if (debugEnabled) {
                            Log.w("WPLayouter", "layoutPage: elem is still null after searching" +
                                    " at offset=" + layoutOffset + ", likely due to concurrent document update." +
                                    " Ending current page layout, will retry later.");
                        }
                        break;
                    }

                    // Moving to another element resets the body table state, so a new table does
                    // not inherit an earlier table's continuation.
                    if (model.AttributeUtil.getInstance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                        if (elem != para.getElement()) {
                            cursorA.reset();
                        }
                        elem = document.getParagraph(layoutOffset);
                        para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                    } else {
                        para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                    }
                    if (para == null) {
                        if (debugEnabled)
                            Log.e("WPLayouter", "layoutPage: Failed to create ParagraphView at offset "
                                    + layoutOffset + " in loop, elem=" + (elem != null ? "range=" + elem.getStartOffset() + "-" + elem.getEndOffset() : "null")
                                    + ", marking layout as failed to prevent infinite loop");
                        layoutFailed = true;
                        break;
                    }
                    // The new view starts at layoutOffset and joins the page now; it is laid out
                    // in the next iteration.
                    para.setStartOffset(layoutOffset);
                    currentPage.addChild(para);
                    // 验证新创建的 para 的范围
                    long newParaEndOffset = para.getEndOffset();
                    // Same recovery as for placed views: use the element end, or search up to 20
                    // offsets for the next paragraph with a real range and replace the view.
                    if (newParaEndOffset == 0 || newParaEndOffset == para.getStartOffset()) {
                        if (debugEnabled) {
                            Log.w("WPLayouter", "layoutPage: newly created para has invalid range - " +
                                    "startOffset=" + para.getStartOffset() + ", endOffset=" + newParaEndOffset +
                                    ", elem range=" + elem.getStartOffset() + "-" + elem.getEndOffset());
                        }
                        long elemEndOffset = elem.getEndOffset();
                        // 如果elem也无效，尝试查找下一个段落，避免无限循环
                        if (elemEndOffset <= para.getStartOffset() || elemEndOffset > docEnd) {
                            if (debugEnabled) {
                                Log.e("WPLayouter", "layoutPage: newly created para elem endOffset is also invalid=" + elemEndOffset +
                                        ", trying to find next paragraph to prevent infinite loop");
                            }
                            long searchOffset = Math.max(para.getStartOffset() + 1, layoutOffset + 1);
                            model.DocumentNode nextElem = null;
                            int searchAttempts = 0;
                            while (searchOffset < docEnd && searchAttempts < 20) {
                                nextElem = document.getParagraph(searchOffset);
                                if (nextElem != null && nextElem.getEndOffset() > nextElem.getStartOffset()) {
                                    layoutOffset = nextElem.getStartOffset();
                                    currentPage.removeChild(para);
                                    // 重新创建正确的para
                                    if (model.AttributeUtil.getInstance().hasAttribute(nextElem.getAttribute(), (short) 0x100B)) {
                                        elem = document.getParagraph(layoutOffset);
                                        para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                                    } else {
                                        para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), nextElem, null, 5);
                                        elem = nextElem;
                                    }
                                    if (para != null) {
                                        para.setStartOffset(layoutOffset);
                                        para.setEndOffset(elem.getEndOffset());
                                        currentPage.addChild(para);
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "layoutPage: replaced invalid para with next valid para at offset " + layoutOffset);
                                        }
                                    } else {
                                        if (debugEnabled) {
                                            Log.e("WPLayouter", "layoutPage: failed to create para view for next elem, marking layout as failed");
                                        }
                                        layoutFailed = true;
                                    }
                                    break;
                                }
                                searchOffset++;
                                searchAttempts++;
                            }
                            // No replacement was found, creating its view failed, or it still has
                            // end 0, so layout is declared failed.
                            if (nextElem == null || para == null || para.getEndOffset() == 0) {
                                if (debugEnabled) {
                                    Log.e("WPLayouter", "layoutPage: CRITICAL - cannot find valid next paragraph " +
                                            "after invalid newly created para at offset " + layoutOffset +
                                            ", marking layout as failed to prevent infinite loop");
                                }
                                layoutFailed = true;
                                break;
                            }
                        } else {
                            // 修复 para 的 endOffset
                            para.setEndOffset(elemEndOffset);
                            if (debugEnabled) {
                                Log.w("WPLayouter", "layoutPage: corrected newly created para endOffset from " +
                                        newParaEndOffset + " to " + elemEndOffset);
                            }
                        }
                    }
                }

                layoutFlags = Y6.FlagUtil.withFlag(layoutFlags, false);
                // The continuation has been placed, so it must not be repeated on the next page.
                breakPara = null;

                // 浮动对象导致的换页处理
                if (pageContainer.getControl().getViewMode() == 2) {
                    // View mode 2 only. With a floating-object result, text may move back onto the
                    // page at the container's last index, using the gap saved in floatingCount.
                    if (layoutResult == 4) {
                        // Result 4 moves back when a saved gap exists, no incremental run is
                        // active and the gap is at least the current y. Example: floatingCount 300
                        // with y 250 moves back; with y 350 it does not.
                        if (floatingCount > 0 && !incrementalInProgress && floatingCount >= y) {
                            // 回到上一页，从保存的剩余高度处继续布局
                            currentPage.removeChild(para);
                            // Takes the page at the container's last index and loads its element's
                            // paragraph attributes before continuing there.
                            PageNode previousPage = pageContainer.getPage(pageContainer.getPageCount() - 1);
                            model.AttributeUtil.getInstance().applyParagraphAttributes(pageContainer.getControl(), frameState,
                                    previousPage.getElement().getAttribute());
                            spanX = pageGeometry.leftMargin;
                            int bodyHeight = pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin
                                    - frameState.reservedHeight;
                            // Layout continues at y = body height - gap, with the gap as the space
                            // left. Example: body 800, reserved height 0 and gap 300 give y 500
                            // with 300 available.
                            availH = floatingCount;
                            y = bodyHeight - availH;
                            spanW = pageGeometry.pageWidth - spanX - pageGeometry.rightMargin;
                            layoutFlags = Y6.FlagUtil.withFlag(0, true);
                            // The previous page's end is cleared and pageCount taken back.
                            // layoutOffset returns to this page's start, so its content is laid
                            // out again on the previous page.
                            previousPage.setEndOffset(0L);
                            pageCount--;
                            long pageStart = layoutOffset = currentPage.getStartOffset();
                            elem = document.getParagraph(pageStart);
                            if (elem != null) {
                                if (model.AttributeUtil.getInstance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                                    if (elem != para.getElement()) {
                                        cursorA.reset();
                                    }
                                    elem = document.getParagraph(layoutOffset);
                                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                                } else {
                                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                                }
                                para.setStartOffset(layoutOffset);
                                para.setEndOffset(elem.getEndOffset());
                                previousPage.addChild(para);
                            }
                            // hasPendingPage makes the end of this call remove the page created
                            // for this call.
                            hasPendingPage = true;
                            currentPage = previousPage;
                            layoutResult = 0;
                        }
                        // Whether or not text moved back, the saved gap is used up, and the next
                        // result 3 restarts the page instead of moving again.
                        finalizing = true;
                        floatingCount = 0;
                    } else if (layoutResult == 3) {
                        // Result 3 below the top of the page: move back when a saved gap exists
                        // that is at least y; otherwise remember the space left as the gap for
                        // later.
                        if (!finalizing && y != pageGeometry.topMargin) {
                            if (floatingCount > 0 && !incrementalInProgress) {
                                if (floatingCount >= y) {
                                    // 回到上一页，从保存的剩余高度处继续布局
                                    PageNode previousPage = pageContainer.getPage(pageContainer.getPageCount() - 1);
                                    model.AttributeUtil.getInstance().applyParagraphAttributes(pageContainer.getControl(), frameState,
                                            previousPage.getElement().getAttribute());
                                    spanX = pageGeometry.leftMargin;
                                    int bodyHeight = pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin
                                            - frameState.reservedHeight;
                                    availH = floatingCount;
                                    y = bodyHeight - availH;
                                    spanW = pageGeometry.pageWidth - spanX - pageGeometry.rightMargin;
                                    layoutFlags = Y6.FlagUtil.withFlag(0, true);
                                    previousPage.setEndOffset(0L);
                                    pageCount--;
                                    long pageStart = layoutOffset = currentPage.getStartOffset();
                                    elem = document.getParagraph(pageStart);
                                    if (elem != null) {
                                        if (model.AttributeUtil.getInstance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                                            if (elem != para.getElement()) {
                                                cursorA.reset();
                                            }
                                            elem = document.getParagraph(layoutOffset);
                                            para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                                        } else {
                                            para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                                        }
                                        para.setStartOffset(layoutOffset);
                                        para.setEndOffset(elem.getEndOffset());
                                        previousPage.addChild(para);
                                    }
                                    hasPendingPage = true;
                                    currentPage = previousPage;
                                    layoutResult = 0;
                                }
                                floatingCount = 0;
                            } else if (availH != pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin) {
                                floatingCount = availH;
                            }
                        } else {
                            // 在当前页从头重新布局
                            finalizing = false;
                            floatingCount = 0;
                            currentPage.removeChild(para);
                            elem = document.getParagraph(layoutOffset);
                            if (elem != null) {
                                if (model.AttributeUtil.getInstance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                                    if (elem != para.getElement()) {
                                        cursorA.reset();
                                    }
                                    elem = document.getParagraph(layoutOffset);
                                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                                } else {
                                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                                }
                                para.setStartOffset(layoutOffset);
                                para.setEndOffset(elem.getEndOffset());
                                currentPage.addChild(para);
                            }
                            // The page is restarted from layoutOffset: geometry is reapplied to
                            // the page, and y, width and available height return to the full body.
                            LayoutContext2 geometry = pageGeometry;
                            currentPage.width = geometry.pageWidth;
                            currentPage.height = geometry.pageHeight;
                            currentPage.leftMargin = geometry.leftMargin;
                            currentPage.topMargin = geometry.topMargin;
                            currentPage.rightMargin = geometry.rightMargin;
                            currentPage.bottomMargin = geometry.bottomMargin;
                            currentPage.setStartOffset(layoutOffset);
                            LayoutContext2 resetGeometry = pageGeometry;
                            spanX = resetGeometry.leftMargin;
                            y = resetGeometry.topMargin;
                            spanW = resetGeometry.pageWidth - spanX - resetGeometry.rightMargin;
                            availH = resetGeometry.pageHeight - y - resetGeometry.bottomMargin;
                            layoutFlags = Y6.FlagUtil.withFlag(0, true);
                            layoutResult = 0;
                        }
                    }
                }
                isFirstPara = false;
            }
            // 段落放不下，结束当前页
            else {
                // A view that does not fit ends the page.
                if (elem.getType() == 2) {
                    // Table element (type 2): its view is removed. With no deferred cells and no
                    // break row, layout moves to the table end. Otherwise it resumes at the table
                    // start on the next page.
                    currentPage.removeChild(para);
                    // 表格没有待续的内容时跳过整个表格，否则从表格起始位置继续
                    if (cursorA.deferredCells.size() <= 0 && cursorA.breakRow == null) {
                        layoutOffset = elem.getEndOffset();
                    } else {
                        layoutOffset = elem.getStartOffset();
                    }
                } else {
                    // elem becomes the paragraph just before layoutOffset, whose text ends this
                    // page.
                    elem = document.getParagraph(layoutOffset - 1);
                    currentPage.removeChild(para);
                }
                break;
            }
        }

        // 设置下一页继续布局的 breakPara
        if (para != null) {
            // A continuation is recorded for the next page: always for a table with pending cells
            // or a break row, and for any other view only when layoutOffset is inside its element.
            // Example: element [100,250] with offset 180 gives breakPara; offset 250 gives none.
            if (para.getType() == 9 && (cursorA.deferredCells.size() > 0 || cursorA.breakRow != null)) {
                breakPara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
            } else {
                // 只有 currentLayoutOffset 在 para 的元素范围内（中间分页）时才设置 breakPara
                model.DocumentNode paraElem = para.getElement();

                if (paraElem != null && layoutOffset < paraElem.getEndOffset()) {
                    if (para.getType() == 9) {
                        breakPara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 9);
                    } else {
                        breakPara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 5);
                    }
                    if (debugEnabled) {
                        Log.w("WPLayouter", "layoutPage: setting breakPara - currentLayoutOffset=" +
                                layoutOffset +
                                ", paraElem range=[" + paraElem.getStartOffset() + "," + paraElem.getEndOffset() +
                                "], para range=[" + para.getStartOffset() + "," + para.getEndOffset() + "]");
                    }
                } else if (debugEnabled) {
                    if (paraElem == null) {
                        Log.w("WPLayouter", "layoutPage: NOT setting breakPara - paraElem is null" +
                                ", para range=[" + para.getStartOffset() + "," + para.getEndOffset() + "]");
                    } else {
                        Log.w("WPLayouter", "layoutPage: NOT setting breakPara - currentLayoutOffset=" +
                                layoutOffset +
                                ", paraElem range=[" + paraElem.getStartOffset() + "," + paraElem.getEndOffset() +
                                "], para range=[" + para.getStartOffset() + "," + para.getEndOffset() + "]" +
                                ", condition: currentLayoutOffset < paraElem.getEndOffset() = " +
                                (layoutOffset < paraElem.getEndOffset()));
                    }
                }
            }
        } else if (debugEnabled) {
            Log.w("WPLayouter", "layoutPage: para is null at end of layout loop, skipping breakPara setup. This may happen when elem lookup failed in the loop. currentLayoutOffset=" + layoutOffset);
        }

        // The height left after a normal end is saved as the gap for a possible move back from the
        // next page. Results 3 and 4 keep the value set above.
        if (layoutResult != 4 && layoutResult != 3) {
            floatingCount = availH;
        }
        if (debugEnabled) {
            if (layoutOffset == currentPage.getStartOffset()) {
                Log.w("WPLayouter", "layoutPage: setting page endOffset equals startOffset! " +
                        "offset=" + layoutOffset + ", pageNumber=" + currentPage.getPageNumber() +
                        ", isEmpty=" + currentPage.isEmpty());
            }
        }
        // The page range has to be final before footnotes, which pick the references inside it.
        currentPage.setEndOffset(layoutOffset);
        layoutFootnotesTop(currentPage);
        long docLength = document.getLength();
        // Endnotes go only on the page that reaches the document end.
        if (layoutOffset >= docLength) {
            layoutFootnotesBottom(currentPage);
        }
        pageContainer.getViewCollector().flush();

        // Content moved to the previous page, so the page created for this call is dropped. Its
        // number was already given back when the move happened.
        if (hasPendingPage) {
            hasPendingPage = false;
            pageContainer.removePage(page);
        } else {
            // A page with no children and no range is removed and its number given back.
            // backLayout detects this through pageCount.
            boolean hasRealWork = currentPage.getEndOffset() > currentPage.getStartOffset();
            // 空页面且没有实际内容时删除 page 并递减页数
            if (currentPage.isEmpty() && !hasRealWork) {
                pageCount--;
                pageContainer.removePage(page);
            } else {
                pageContainer.addPage(currentPage);
            }
        }

        LayoutContext2 finalGeometry = pageGeometry;
        int columnIndex = finalGeometry.columnIndex;
        // Column width is copied from pageGeometry onto the finished page.
        currentPage.setColumnWidth(finalGeometry.columnWidth);
        if (debugEnabled) {
            Log.d("WPLayouter", "layoutPage finished: page=" + currentPage.getPageNumber() +
                    ", start=" + currentPage.getStartOffset() + ", end=" + currentPage.getEndOffset() +
                    ", isEmpty=" + currentPage.isEmpty() + ", finalOffset=" + layoutOffset +
                    " thread=" + Thread.currentThread().getId() + " ==========");
        }

        return layoutResult;
    }

    /**
     * 文本编辑后重新排版指定页面；能在页内找到受影响段落时，只重排该段落及其后的段落。
     */
    public final void layoutPageAfterTextEdit(PageNode page) {
        long editStartTime = SystemClock.uptimeMillis();
        if (DEBUG) {
            Log.w("WPLayouter", "layoutPageAfterTextEdit: ========== START ========== page=" + page.getPageNumber() + ", timestamp=" + editStartTime + "ms, thread=" + Thread.currentThread().getName());
        }
        // 文档已被修改，清除缓存的排版状态
        if (breakPara != null) {
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: clearing breakPara cache due to text edit");
            }
            breakPara = null;
        }
        // A continuation from before the edit may point at text that moved. Both table layouts
        // therefore drop their continuation state, and breakPara is cleared just above.
        if (tableLayout != null) {
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: resetting tableLayout state");
            }
            tableLayout.reset();
        }
        if (hfTableLayout != null) {
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: resetting hfTableLayout state");
            }
            hfTableLayout.reset();
        }
        long startBefore = page.getStartOffset();
        long endBefore = page.getEndOffset();
        if (DEBUG) {
            Log.w("WPLayouter", "layoutPageAfterTextEdit: BEFORE - page " + page.getPageNumber() + " range=[" + startBefore + "," + endBefore + "]");
        }

        // 在布局前先重置 SelectRect
        try {
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: attempting to resetSelectRect...");
            }
            // The selection rectangle is cleared before views are removed. Any failure is logged
            // and layout goes on. The instanceof test on c only rules out null here.
            ReaderControl c = pageContainer.getControl();
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: root.getControl() = " + (c != null ? c.getClass().getSimpleName() : "null"));
            }
            if (c instanceof ReaderControl) {
                View v = c.getView();
                if (DEBUG) {
                    Log.d("WPLayouter", "layoutPageAfterTextEdit: control.getView() = " + (v != null ? v.getClass().getSimpleName() : "null"));
                }
                if (v instanceof Word) {
                    Highlight highlight = ((Word) v).getHighlight();
                    if (DEBUG) {
                        Log.d("WPLayouter", "layoutPageAfterTextEdit: got highlight = " + (highlight != null ? highlight.getClass().getSimpleName() : "null"));
                    }
                    if (highlight != null) {
                        highlight.resetSelectRect();
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: resetSelectRect called SUCCESS (BEFORE layout)");
                        }
                    } else {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: highlight is null");
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: view is not Word instance, view=" + v);
                    }
                }
            } else {
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: control is not IControl instance");
                }
            }
        } catch (Throwable t) {
            Log.e("WPLayouter", "layoutPageAfterTextEdit: EXCEPTION in reset select rect", t);
        }

        if (DEBUG) {
            Log.d("WPLayouter", "layoutPageAfterTextEdit: starting layout for page " + page.getPageNumber());
            Log.d("WPLayouter", "layoutPageAfterTextEdit start: page=" + page.getPageNumber() + ", start=" + page.getStartOffset() + ", end=" + page.getEndOffset());
        }

        // 排版前先同步 page 的尺寸和页边距
        try {
            // Page attributes are refilled from the section at the page start. The header height
            // plus headerSpacing and the footer's y then adjust the margins. Example: top 100,
            // headerSpacing 40 and header 90 give 140, and 130 is smaller so it stays 140.
            long dirtyStart = page.getStartOffset();
            AttributeUtil.getInstance().fillPageAttr(dirtyStart, pageGeometry);

            LayoutNode hdr = page.getHeader();
            if (hdr != null) {
                int headerH = hdr.getSize((byte) 1);
                int headerBottom = headerH + pageGeometry.headerSpacing;
                pageGeometry.topMargin += pageGeometry.headerSpacing;
                if (headerBottom > pageGeometry.topMargin && headerBottom < pageGeometry.pageHeight) {
                    pageGeometry.topMargin = headerBottom;
                }
            }
            // 应用页脚位置
            LayoutNode ftr = page.getFooter();
            if (ftr != null) {
                int ftrY = ftr.getY();
                // Example: page 1000, bottomMargin 80 and footer y 880; 880 < 920, so bottomMargin
                // becomes 120.
                if (ftrY < pageGeometry.pageHeight - pageGeometry.bottomMargin) {
                    pageGeometry.bottomMargin = pageGeometry.pageHeight - ftrY;
                }
            }

            int fullW = pageGeometry.pageWidth;
            int fullH = pageGeometry.pageHeight;
            page.width = fullW;
            page.height = fullH;
            page.leftMargin = pageGeometry.leftMargin;
            page.topMargin = pageGeometry.topMargin;
            page.rightMargin = pageGeometry.rightMargin;
            page.bottomMargin = pageGeometry.bottomMargin;
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: synced page size/indent - size=" + pageGeometry.pageWidth + "x" + pageGeometry.pageHeight
                        + ", margins(L/T/R/B)=" + pageGeometry.leftMargin + "/" + pageGeometry.topMargin + "/" + pageGeometry.rightMargin + "/" + pageGeometry.bottomMargin
                        + ", header=" + (hdr != null ? "h=" + hdr.getSize((byte) 1) : "none")
                        + ", footer=" + (ftr != null ? "y=" + ftr.getY() : "none"));
            }
        } catch (Throwable t) {
            Log.e("WPLayouter", "layoutPageAfterTextEdit: sync page size/indent failed", t);
        }

        page.getFloatingShapeCount();
        try {
            // Floating shapes are cleared so that re-collecting them later does not list them
            // twice. Failures are ignored.
            page.clearFloatingShapes();
        } catch (Throwable _ignore) {
        }

        // 排版前保存段落的编辑属性，以便排版后恢复
        HashMap<Long, CharAttributes> editAttributes = new HashMap<>();
        // Attributes are read from the current views before those views are removed, keyed by
        // model start offset.
        saveEditAttributes(page, editAttributes);
        if (DEBUG) {
            Log.d("WPLayouter", "layoutPageAfterTextEdit: saved " + editAttributes.size() + " edit attributes (BEFORE offset adjustment)");
        }
        if (DEBUG) {
            Log.d("WPLayouter", "layoutPageAfterTextEdit: using saved offsets directly (post-operation, no adjustment needed)");
        }

        // 【调试】输出保存的属性详细内容
        if (DEBUG && !editAttributes.isEmpty()) {
            Log.d("WPLayouter", "==== [layoutPageAfterTextEdit] Saved Edit Attributes Details (AFTER adjustment) ====");
            int count = 0;
            for (Map.Entry<Long, CharAttributes> entry : editAttributes.entrySet()) {
                if (count++ < 20) { // 限制输出数量
                    Long saveOffset = entry.getKey();
                    CharAttributes ca = entry.getValue();
                    String ubuiHighlight = String.format("highlightEdit=0x%08X/highlight=0x%08X",
                            ca.highlightEdit, ca.highlight);
                    String underline = "underlineEdit=" + ca.underlineEdit + "/underline=" + ca.underline;

                    LogFormatter.appendAndLog(
                            new StringBuilder().append("  [").append(count).append("]").append(" offset=").append(saveOffset)
                            .append(", fontSize=").append(ca.fontSize)
                            .append(", fontIndex=").append(ca.fontIndex)
                            .append(", fontColor=").append(Integer.toHexString(ca.fontColor))
                            .append(", ").append(ubuiHighlight)
                            .append(", ").append(underline)
                            .append(", isBoldEdit=").append(ca.boldEdit).append("/isBold=").append(ca.bold)
                            .append(", isItalicEdit=").append(ca.italicEdit).append("/isItalic=").append(ca.italic)
                            .append(", isStrikeEdit=").append(ca.strikeEdit).append("/isStrike="), ca.strike, "WPLayouter");
                }
            }
            if (editAttributes.size() > 20) {
                Log.d("WPLayouter", "  ... and " + (editAttributes.size() - 20) + " more attributes");
            }
        }

        boolean layoutDone = false;
        try {
            // The map is passed to CheckRecordContinuation.normalize before it is copied. The copy
            // used for restoring therefore holds whatever that call leaves.
            CheckRecordContinuation.normalize(editAttributes);

            // 创建副本，排版后用于恢复
            HashMap<Long, CharAttributes> preservedAttributes = new HashMap<>(editAttributes);

            // 在 removeAllChildViews 之前设置 layoutInProgress 标记
            ControlHolder container = pageContainer;
            // After a complete layout the flag stays set and is cleared later by the finalization
            // or slice path. The finally block clears it when layout did not complete.
            if (container != null && container.word instanceof Word) {
                APageListView validPageListView = pageContainer.word.getPageListView();
                if (validPageListView != null) {
                    validPageListView.setLayoutInProgress(true);
                    if (DEBUG) {
                        Log.w("WPLayouter", "[FLICKER-DIAG] setLayoutInProgress(true) BEFORE removeAllChildViews, timestamp=" + SystemClock.uptimeMillis() + "ms");
                    }
                }
            }

            long orgStart = page.getStartOffset();
            long orgEnd = page.getEndOffset();

            // 查找受影响范围起点所在的段落，作为增量重排的锚点；
            // 页首段落不作锚点，此时整页重排
            LayoutNode firstParaBeforeEditCursor = null;
            long boundaryParaStart = -1L;
            int dyBeforeEditCursor = -1;
            try {
                // The anchor is the paragraph view containing the start of the affected range. It
                // is taken only when that start lies on this page and the view is neither the
                // page's first nor at the top margin. Example: affected start 540 and view
                // [500,560] at y 300 with topInset 12 give a new layout from 500 at y 288.
                long[] bounds = AffectedRangeRecorder.affectedRange.get();
                if (bounds != null && bounds.length == 2) {
                    long affectedStart = bounds[0];
                    if (affectedStart >= orgStart && affectedStart < orgEnd) {
                        for (LayoutNode v = page.getChildView(); v != null; v = v.getNextSibling()) {
                            if (v instanceof ParagraphView) {
                                long pvStart = v.getStartOffset();
                                long pvEnd = v.getEndOffset();
                                if (pvStart <= affectedStart && affectedStart < pvEnd) {
                                    if (pvStart > orgStart && v.getY() > pageGeometry.topMargin) {
                                        firstParaBeforeEditCursor = v;
                                        boundaryParaStart = pvStart;
                                        dyBeforeEditCursor = v.getY() - v.topInset;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                Log.w("WPLayouter", "incremental relayout setup failed: " + t.getMessage());
                // Any failure while finding the anchor falls back to laying out the whole page
                // again.
                dyBeforeEditCursor = -1;
                boundaryParaStart = -1L;
                firstParaBeforeEditCursor = null;
            }

            int leftMargin = pageGeometry.leftMargin;
            int maxWidth2 = pageGeometry.pageWidth - leftMargin - pageGeometry.rightMargin;

            if (DEBUG) {
                Log.w("WPLayouter", "LAYOUT-DECISION | page=[" + orgStart + "," + orgEnd
                        + "] incremental=" + (firstParaBeforeEditCursor != null)
                        + " anchorStart=" + boundaryParaStart
                        + " anchorY=" + dyBeforeEditCursor
                        + " affRange=[" + (AffectedRangeRecorder.affectedRange.get() == null ? "null" : (AffectedRangeRecorder.affectedRange.get()[0] + "," + AffectedRangeRecorder.affectedRange.get()[1])) + "]");
            }

            long currentLayoutOffset = boundaryParaStart;
            int dy = dyBeforeEditCursor;
            int dd; // 剩余高度

            if (firstParaBeforeEditCursor == null) {
                // 整页重排：只清除当前页范围 [orgStart, orgEnd) 的 ViewContainer 映射
                try {
                    // Only views mapped to this page's range are cleared, so entries for other
                    // pages stay valid.
                    int cleared = pageContainer.getViewContainer().clearViewsInRange(orgStart, orgEnd);
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: cleared " + cleared + " old views from ViewContainer for CURRENT PAGE ONLY (range=[" + orgStart + "," + orgEnd + "])");
                    }
                } catch (Exception e) {
                    Log.e("WPLayouter", "layoutPageAfterTextEdit: error clearing old views from ViewContainer", e);
                }
                long rmStart = SystemClock.uptimeMillis();
                page.removeAllChildViews(pageContainer);
                if (DEBUG) {
                    Log.w("WPLayouter", "[FLICKER-DIAG] removeAllChildViews: page=" + page.getPageNumber() + ", cost=" + (SystemClock.uptimeMillis() - rmStart) + "ms, elapsed=" + (SystemClock.uptimeMillis() - editStartTime) + "ms since editStart");
                    Log.d("WPLayouter", "layoutPageAfterTextEdit removed children: page=" + page.getPageNumber());
                }
                // A full relayout starts at the page start and the top margin, with the whole body
                // height available.
                currentLayoutOffset = page.getStartOffset();
                dy = pageGeometry.topMargin;
                dd = pageGeometry.pageHeight - dy - pageGeometry.bottomMargin;
            } else {
                // 增量重排：只清理锚点段落起至页尾的映射
                try {
                    // Only entries from the anchor's start to the page end are cleared; earlier
                    // paragraphs stay mapped.
                    int cleared = pageContainer.getViewContainer().clearViewsInRange(currentLayoutOffset, orgEnd);
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: [INCREMENTAL] cleared " + cleared
                                + " ViewContainer entries in range=[" + currentLayoutOffset + "," + orgEnd + "]");
                    }
                } catch (Throwable _t) {
                    Log.w("WPLayouter", "[INCREMENTAL] clearViewsInRange failed: " + _t.getMessage());
                }
                long rmStart = SystemClock.uptimeMillis();
                // 移除锚点段落及其之后的所有段落子视图，保留之前的段落
                int removedCount = 0;
                // The anchor and every later sibling are removed, while siblings before the anchor
                // keep their positions and lines.
                for (LayoutNode child = firstParaBeforeEditCursor; child != null; ) {
                    LayoutNode next = child.getNextSibling();
                    page.removeView(child);
                    removedCount++;
                    child = next;
                }
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ⚡ INCREMENTAL relayout from para["
                            + currentLayoutOffset + ", *] anchorY=" + dy
                            + ", removed " + removedCount + " paragraph(s) (kept earlier paragraphs), removeCost="
                            + (SystemClock.uptimeMillis() - rmStart) + "ms");
                }
                // 重新收集保留段落上的浮动图形
                try {
                    // Floating shapes were cleared for the whole page, so the kept paragraphs are
                    // scanned again to attach theirs.
                    int beforeRecollect = page.getFloatingShapeCount();
                    for (LayoutNode vv = page.getChildView(); vv != null; vv = vv.getNextSibling()) {
                        if (vv instanceof ParagraphView) {
                            collectFloatingObjects(page, (ParagraphView) vv, false);
                        }
                    }
                    int recollected = page.getFloatingShapeCount() - beforeRecollect;
                    if (DEBUG && recollected > 0) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: [INCREMENTAL] re-collected " + recollected + " floating shape(s) from kept paragraphs");
                    }
                } catch (Throwable _rc) {
                    Log.w("WPLayouter", "[INCREMENTAL] re-collect kept shapes failed: " + _rc.getMessage());
                }
                // Space left below the anchor's y.
                dd = pageGeometry.pageHeight - dy - pageGeometry.bottomMargin;
            }

            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: currentLayoutOffset = " + currentLayoutOffset + ", incremental=" + (firstParaBeforeEditCursor != null) + ", dy=" + dy + ", spanH=" + dd);
            }
            long maxEnd = document.getLength();
            // With no paragraph at the start offset, up to 100 following offsets are tried. If
            // none is found, the page is stretched to the document end and the method returns
            // without restoring attributes or scheduling the later pages.
            DocumentNode elem = document.getParagraph(currentLayoutOffset);
            if (elem == null) {
                if (currentLayoutOffset < maxEnd) {
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: elem is null at offset " + currentLayoutOffset + ", maxEnd=" + maxEnd + ", trying to find next paragraph");
                    }
                    // 在maxEnd范围内查找，最多尝试100次
                    int findAttempts = 0;
                    long searchOffset = currentLayoutOffset + 1;
                    while (elem == null && searchOffset < maxEnd && findAttempts < 100) {
                        elem = document.getParagraph(searchOffset);
                        if (elem == null) {
                            searchOffset++;
                            findAttempts++;
                        } else {
                            if (DEBUG) {
                                Log.w("WPLayouter", "layoutPageAfterTextEdit: found paragraph at offset " + searchOffset + " (searched " + findAttempts + " positions)");
                            }
                            currentLayoutOffset = elem.getStartOffset();
                            break;
                        }
                    }
                    if (elem == null) {
                        if (DEBUG) {
                            Log.e("WPLayouter", "layoutPageAfterTextEdit: CRITICAL - cannot find any paragraph after offset " + currentLayoutOffset + ", setting page endOffset to maxEnd=" + maxEnd);
                        }
                        page.setEndOffset(maxEnd);
                        pageContainer.getViewContainer().refresh();
                        return;
                    }
                } else {
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: elem is null and reached document end at offset " + currentLayoutOffset);
                    }
                    page.setEndOffset(maxEnd);
                    pageContainer.getViewContainer().refresh();
                    return;
                }
            }
            // 带表格属性(4107)的段落创建表格视图(9)，否则创建段落视图(5)
            ParagraphView curParaView;
            if (AttributeUtil.getInstance().hasAttribute(elem.getAttribute(), (short) 4107)) {
                elem = ((WPDocument) document).getParagraph(currentLayoutOffset);
                curParaView = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
            } else {
                curParaView = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
            }
            page.appendChild(curParaView);
            // The first view starts at the layout offset, or at its element start if that is
            // later.
            curParaView.setStartOffset(Math.max(currentLayoutOffset, elem.getStartOffset()));
            curParaView.setEndOffset(elem.getEndOffset());
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: starting layout loop - initial spanH=" + dd + ", pageHeight=" + pageGeometry.pageHeight + ", margins(T+B)=" + (pageGeometry.topMargin + pageGeometry.bottomMargin));
            }
            long layoutStartTime = System.currentTimeMillis();
            int breakType = 0;
            boolean paragraphProcessed = true;
            int layoutFlags = 1;
            int loopCount = 0;
            long paragraphStartOffset = -1;
            final int MAX_LOOP_COUNT = 1000;
            final long MAX_LAYOUT_TIME_MS = 3000; // 布局最大时间3秒
            // The loop ends when space or text runs out or a result 3 or 4 ends the page. It also
            // stops after 1000 iterations or 3000 ms, with the time read every tenth iteration.
            while (dd > 0 && currentLayoutOffset < maxEnd && breakType != 3 && breakType != 4) {
                loopCount++;
                // 防止无限循环
                if (loopCount > MAX_LOOP_COUNT) {
                    Log.e("WPLayouter", "layoutPageAfterTextEdit: infinite loop detected after " + MAX_LOOP_COUNT + " iterations, breaking");
                    break;
                }
                // 每10次检查一次耗时
                if (loopCount % 10 == 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - layoutStartTime > MAX_LAYOUT_TIME_MS) {
                        Log.e("WPLayouter", "layoutPageAfterTextEdit: layout time limit exceeded (" + (currentTime - layoutStartTime) + "ms > " + MAX_LAYOUT_TIME_MS + "ms), breaking after " + loopCount + " iterations");
                        break;
                    }
                }
                // 偏移未变化时退出循环
                if (currentLayoutOffset == paragraphStartOffset) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: offset not changing, currentLayoutOffset=" + currentLayoutOffset + ", breaking loop");
                    break;
                }
                // The offset has to move between iterations; an unchanged offset stops the loop
                // above instead of laying out the same paragraph again.
                paragraphStartOffset = currentLayoutOffset;
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Loop#" + loopCount + " - offset=" + currentLayoutOffset + ", spanH=" + dd + ", breakType=" + breakType);
                }

                curParaView.setLocation(leftMargin, dy);
                // 表格处理
                if (curParaView.getType() == 9) {
                    // Unlike layoutPage, this compares the element of the previous sibling view
                    // before resetting the table state.
                    if (curParaView.getPreviousView() != null && curParaView.getPreviousView().getElement() != elem) {
                        tableLayout.reset();
                    }
                    breakType = tableLayout.layoutTable(pageContainer.getControl(), document, pageContainer, layoutCursor, pageGeometry, frameState, (TableView) curParaView, currentLayoutOffset, leftMargin, dy, maxWidth2, dd, layoutFlags, breakPara != null);
                } else {
                    // 普通段落处理：先重置表格状态
                    tableLayout.reset();
                    AttributeUtil.getInstance().applyParagraphAttributes(pageContainer.getControl(), frameState, elem.getAttribute());
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ layoutPara BEFORE - para=[" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], spanH=" + dd + ", dy=" + dy);
                    }
                    breakType = LayoutHelper.breakLines(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, curParaView, currentLayoutOffset, maxWidth2, dd, layoutFlags);
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ layoutPara AFTER - para=[" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], breakType=" + breakType);
                    }
                    // 零长度段落：按 elem 的真实 endOffset 修正后重新排版
                    long laidOutStart2 = curParaView.getStartOffset();
                    long laidOutEnd2 = curParaView.getEndOffset();
                    // A view whose range collapsed to a point, without a page-full result, is
                    // widened to its element end and laid out again from the same offset. Example:
                    // view [520,520] of element [520,560] becomes [520,560].
                    if (laidOutStart2 == laidOutEnd2 && breakType != 1) {
                        long realEndOffset = elem.getEndOffset();
                        if (realEndOffset > laidOutStart2) {
                            curParaView.setEndOffset(realEndOffset);
                            if (DEBUG) {
                                Log.w("WPLayouter", "layoutPageAfterTextEdit: ✓ Fixed zero-length paragraph endOffset - was [" + laidOutStart2 + "," + laidOutEnd2 + "], now [" + laidOutStart2 + "," + realEndOffset + "]");
                            }
                            breakType = LayoutHelper.breakLines(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, curParaView, paragraphStartOffset, maxWidth2, dd, layoutFlags);
                            if (DEBUG) {
                                Log.w("WPLayouter", "layoutPageAfterTextEdit: ✓ Re-layouted paragraph - para=[" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], breakType=" + breakType + ", hasChild=" + (curParaView.getFirstChild() != null));
                            }
                        }
                    }
                }
                if (breakType != 3) {
                    finalizing = false;
                }
                int height = curParaView.getSize((byte) 1); // 段落高度
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Para processed - height=" + height + ", range=[" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], breakType=" + breakType + ", spanH before=" + dd);
                }
                if (breakType == 3 || breakType == 4) {
                    if (elem.getEndOffset() - elem.getStartOffset() == 1L) {
                        height = 0;
                    }
                }

                // 非首段落且没有排出内容时，移除该段落并推进到下一段
                if (!paragraphProcessed && curParaView.getFirstChild() == null && breakPara == null) {
                    // paragraphProcessed is true only for the first view. A later view with no
                    // lines that is not a continuation is dropped: on result 1 the page ends
                    // before it, a table (type 2) is skipped to its end, and otherwise the offset
                    // moves by one.
                    if (breakType == 1) {
                        currentLayoutOffset = curParaView.getStartOffset();
                        page.removeView(curParaView);
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit BREAK_LIMIT_NO_CHILD revert currentLayoutOffset=" + currentLayoutOffset + " paraStart=" + currentLayoutOffset);
                        }
                        break;
                    }
                    if (elem.getType() == 2) {
                        page.removeView(curParaView);
                        currentLayoutOffset = elem.getEndOffset();
                    } else {
                        page.removeView(curParaView);
                        // 零长度段落被删除后 offset 不会前进，手动推进 1
                        long oldOffset = currentLayoutOffset;
                        currentLayoutOffset++;
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: Zero-length paragraph deleted, advancing offset by 1: old=" + oldOffset + ", new=" + currentLayoutOffset);
                        }
                        elem = document.getParagraph(currentLayoutOffset);
                    }
                    if (elem == null || currentLayoutOffset >= maxEnd) {
                        // 没有更多段落，退出循环
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: Breaking loop - no more paragraphs (currentOffset=" + currentLayoutOffset + ", maxEnd=" + maxEnd + ", elem=" + (elem != null ? "exists" : "null") + ")");
                        }
                        break;
                    }
                    if (DEBUG) {
                        Log.d("WPLayouter", "layoutPageAfterTextEdit: Continuing with next paragraph at offset=" + currentLayoutOffset + ", elem range=[" + elem.getStartOffset() + "," + elem.getEndOffset() + "]");
                    }
                    if (AttributeUtil.getInstance().hasAttribute(elem.getAttribute(), (short) 4107)) {
                        elem = ((WPDocument) document).getParagraph(currentLayoutOffset);
                        curParaView = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                    } else {
                        curParaView = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                    }
                    if (curParaView == null) {
                        if (DEBUG) {
                            Log.e("WPLayouter", "layoutPageAfterTextEdit: Failed to create ParagraphView for next paragraph, breaking");
                        }
                        break;
                    }
                    // 确保段落不在当前页起始偏移之前
                    long pageStartOffset = page.getStartOffset();
                    // A paragraph starting before this page would put earlier text here, so the
                    // loop stops instead.
                    if (elem.getStartOffset() < pageStartOffset) {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ⚠ Advanced paragraph [" + elem.getStartOffset() + "," + elem.getEndOffset() + "] is BEFORE current page start (" + pageStartOffset + "), this should NOT happen! Breaking to avoid corruption.");
                        }
                        break;
                    }
                    page.appendChild(curParaView);
                    curParaView.setStartOffset(elem.getStartOffset());
                    curParaView.setEndOffset(elem.getEndOffset());
                }

                // 表格视图不加入 ViewContainer
                if (curParaView.getType() == 9) {
                    if (DEBUG) {
                        Log.w("WPLayouter", "Skipped TABLE paragraph [" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "]");
                    }
                } else {
                    pageContainer.getViewContainer().add(curParaView);
                    if (DEBUG) {
                        Log.d("WPLayouter", "Added paragraph [" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "] to ViewContainer");
                    }
                }
                int beforeCount = page.getFloatingShapeCount();
                // Shapes are attached to the page without adding them to floatingFrames.
                collectFloatingObjects(page, curParaView, false);
                if (DEBUG) {
                    int afterCount = page.getFloatingShapeCount();
                    if (afterCount > beforeCount) {
                        Log.d("WPLayouter", "layoutPageAfterTextEdit: collected " + (afterCount - beforeCount) + " floating shape(s) from para [" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], total shapes=" + afterCount);
                    }
                }
                dy += height;

                // 计算下一段的起始偏移
                long nextOffset;
                DocumentNode paraElem = curParaView.getElement();
                if (paraElem == null) {
                    nextOffset = curParaView.getEndOffset();
                } else {
                    // A view that ended inside its element moves on from its own end; one that did
                    // not move past the offset jumps to the element end. Example: offset 500, view
                    // end 540 and element end 560 give 540, while a view end of 500 gives 560.
                    long laidOutEnd = curParaView.getEndOffset();
                    long modelEnd = paraElem.getEndOffset();
                    // 段落只排了一部分时按已排版结束位置推进，剩余部分留给下一页
                    if (laidOutEnd > currentLayoutOffset && laidOutEnd <= modelEnd) {
                        // The rest of the element beyond this point is left for the next page.
                        nextOffset = laidOutEnd;
                    } else {
                        nextOffset = modelEnd;
                    }
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit OFFSET_ADV laidOutEnd=" + laidOutEnd + " currentLayoutOffset=" + currentLayoutOffset + " modelEnd=" + modelEnd + " nextOffset=" + nextOffset + " breakType=" + breakType);
                    }
                    if (DEBUG && nextOffset != modelEnd) {
                        Log.d("WPLayouter", "layoutPageAfterTextEdit: advancing by laidOutEnd " + laidOutEnd + " instead of modelEnd " + modelEnd + " to preserve remainder for next page");
                    }
                    // The view's end is set to the chosen offset, so the view and the page end
                    // agree.
                    curParaView.setEndOffset(nextOffset);
                    // 空段落强制推进 offset，防止无限循环
                    if (curParaView.getStartOffset() == nextOffset && curParaView.getEndOffset() == nextOffset) {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: empty paragraph at offset " + nextOffset + ", forcing offset advancement by 1");
                        }
                        nextOffset = nextOffset + 1;
                        curParaView.setEndOffset(nextOffset);
                    }
                }
                dd -= height;
                // True when the view covers at least one character.
                boolean hasContent = nextOffset > curParaView.getStartOffset();
                boolean shouldContinue = dd > 0 && nextOffset < maxEnd &&
                        breakType != 3 && breakType != 4 && breakType != 1;

                // 页面已满
                if (breakType == 1) {
                    // Result 1 means the page is full. A view with lines and content stays and
                    // leaves its element split across pages, which crossPageChanged reports.
                    // Otherwise the view is removed, its height given back, and the page ends at
                    // its start.
                    long paraStart = curParaView.getStartOffset();
                    long paraEnd = curParaView.getEndOffset();
                    boolean hasChildView = curParaView.getFirstChild() != null;
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ BREAK_LIMIT detected - page is full");
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Para [" + paraStart + "," + paraEnd + "], hasChildView=" + hasChildView + ", paraHasContent=" + hasContent);
                    }
                    if (hasChildView && hasContent) {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Keeping partially laid out paragraph on current page");
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Current page will end at offset=" + nextOffset);
                        }
                        crossPageChanged = true;
                    } else {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Paragraph cannot fit at all, removing and reverting offset");
                        }
                        try {
                            page.removeView(curParaView);
                            if (DEBUG) {
                                Log.d("WPLayouter", "layoutPageAfterTextEdit: removed para from pageView");
                            }
                        } catch (Exception e) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: error removing para from pageView", e);
                        }
                        try {
                            pageContainer.getViewContainer().remove(curParaView);
                            if (DEBUG) {
                                Log.d("WPLayouter", "layoutPageAfterTextEdit: removed para from ViewContainer");
                            }
                        } catch (Exception e) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: error removing para from ViewContainer", e);
                        }
                        dy -= height;
                        dd += height;
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit BREAK_LIMIT_REVERT currentLayoutOffset=" + paraStart + ", dy=" + dy + ", spanH=" + dd
                                    + ", paraStart=" + paraStart + ", paraEnd=" + paraEnd + ", paraHasContent=" + hasContent
                                    + ", hasChildView=" + hasChildView);
                        }
                        nextOffset = paraStart;
                    }
                }

                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ After para - spanH=" + dd + " (consumed " + height + "), nextOffset=" + nextOffset + ", breakType=" + breakType + ", paraHasContent=" + hasContent + ", shouldContinue=" + shouldContinue);
                }
                if (!shouldContinue) {
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Stopping layout - shouldContinue=false");
                    }
                    // Stopping here makes nextOffset the page end.
                    currentLayoutOffset = nextOffset;
                    break;
                }
                if (DEBUG) {
                    Log.d("WPLayouter", "layoutPageAfterTextEdit: trying to get next paragraph at offset " + nextOffset + ", maxEnd=" + maxEnd);
                }
                DocumentNode currentElem = curParaView.getElement();
                // The lookup at nextOffset returns the same element when the view ended inside it.
                elem = document.getParagraph(nextOffset);
                long nextStart;
                if (elem != null && currentElem != null && elem == currentElem) {
                    // 取到的是同一段落
                    currentLayoutOffset = curParaView.getEndOffset();
                    // The page ends at the view's end; the rest of the element goes to the next
                    // page.
                    nextStart = elem.getEndOffset();
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Got SAME paragraph at offset " + nextOffset + ", para view [" + curParaView.getStartOffset() + "," + currentLayoutOffset + "], elem [" + elem.getStartOffset() + "," + nextStart + "]");
                    }
                    // 同一段落只排了一部分：在段落视图的结束偏移处结束本页
                    if (currentLayoutOffset >= 0 && currentLayoutOffset < nextStart) {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Same paragraph partially laid out, para view endOffset=" + currentLayoutOffset + " < elem endOffset=" + nextStart + ", stopping layout at para view endOffset");
                        }
                        break;
                    }
                    if (nextStart >= maxEnd) {
                        if (DEBUG) {
                            Log.d("WPLayouter", "layoutPageAfterTextEdit: reached document end at offset " + nextStart);
                        }
                        currentLayoutOffset = nextOffset;
                        break;
                    }
                    elem = document.getParagraph(nextStart);
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ After skipping same para, got paragraph at offset " + nextStart + ", range=["
                                + (elem != null ? elem.getStartOffset() : -1L) + "," + (elem != null ? elem.getEndOffset() : -1L) + "]");
                    }
                } else {
                    nextStart = nextOffset;
                }
                // Nothing was found at nextStart, so the offset one further is tried once.
                if (elem == null && nextStart < maxEnd) {
                    elem = document.getParagraph(nextStart + 1L);
                    if (elem != null) {
                        nextStart = elem.getStartOffset();
                        if (DEBUG) {
                            Log.d("WPLayouter", "layoutPageAfterTextEdit: found next paragraph at offset " + nextStart);
                        }
                    } else {
                        if (DEBUG) {
                            Log.d("WPLayouter", "layoutPageAfterTextEdit: no more paragraphs after offset " + nextStart);
                        }
                    }
                }
                if (elem != null && DEBUG) {
                    Log.d("WPLayouter", "layoutPageAfterTextEdit: got paragraph at offset " + nextStart + ", para range: " + elem.getStartOffset() + "-" + elem.getEndOffset());
                }
                if (elem != null) {
                    if (AttributeUtil.getInstance().hasAttribute(elem.getAttribute(), (short) 4107)) {
                        // 换到另一个表格时重置表格状态
                        if (elem != curParaView.getElement()) {
                            tableLayout.reset();
                        }
                        elem = ((WPDocument) document).getParagraph(nextStart);
                        curParaView = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                    } else {
                        curParaView = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                    }
                    if (curParaView == null) {
                        if (DEBUG) {
                            Log.e("WPLayouter", "continueIncrementalRelayout: Failed to create ParagraphView at offset " + nextStart);
                        }
                        currentLayoutOffset = nextStart;
                        break;
                    }
                    curParaView.setStartOffset(nextStart);
                    curParaView.setEndOffset(elem.getEndOffset());
                    page.appendChild(curParaView);
                    // Clears bit 0 so the next view is not laid out as the page's first paragraph:
                    // 1 becomes 0.
                    layoutFlags &= ~1;
                    breakPara = null;
                    currentLayoutOffset = nextStart;
                    // From now on a view that lays out nothing can be dropped, unlike the first
                    // view.
                    paragraphProcessed = false;
                    continue;
                }
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ No more paragraphs at offset " + nextStart + ", ending layout");
                }
                currentLayoutOffset = nextStart;
                break;
            }
            // 更新page的结束偏移
            if (DEBUG && currentLayoutOffset == page.getStartOffset()) {
                Log.w("WPLayouter", "layoutPageAfterTextEdit: setting page endOffset equals startOffset! offset=" + currentLayoutOffset + ", pageNumber=" + page.getPageNumber());
            }
            if (DEBUG) {
                Log.w("WPLayouter", "layoutPageAfterTextEdit: ★★★ LAYOUT COMPLETE ★★★ page=" + page.getPageNumber() + ", BEFORE range=[" + startBefore + "," + endBefore + "], AFTER range=[" + page.getStartOffset() + "," + currentLayoutOffset + "], loopCount=" + loopCount);
            }

            // 【诊断】检查本页是否几乎没有排出内容
            long contentLaidOut = currentLayoutOffset - page.getStartOffset();
            if (DEBUG && (contentLaidOut == 0L || contentLaidOut == 1L)) {
                Log.e("WPLayouter", "layoutPageAfterTextEdit: ★★★ WARNING ★★★ Page laid out ZERO or MINIMAL content! This may cause content to jump to next page. contentLaidOut=" + contentLaidOut);
            }

            // The page now ends where this layout stopped, which may differ from the next page's
            // start. scheduleIncrementalRelayout deals with that difference.
            page.setEndOffset(currentLayoutOffset);

            pageContainer.getViewContainer().refresh();

            // 恢复编辑属性
            restoreEditAttributesToPage(page, preservedAttributes);
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: restored " + preservedAttributes.size() + " edit attributes");
                Log.d("WPLayouter", "layoutPageAfterTextEdit: layout completed successfully, loopCount=" + loopCount + ", finalOffset=" + currentLayoutOffset);
                Log.d("WPLayouter", "layoutPageAfterTextEdit end: page=" + page.getPageNumber() + ", start=" + page.getStartOffset() + ", end=" + page.getEndOffset() + ", finalOffset=" + currentLayoutOffset + ", isEmpty=" + page.isEmpty());
                Log.d("WPLayouter", "layoutPageAfterTextEdit: floating shapes count=" + page.getFloatingShapeCount());
            }

            if (DEBUG) {
                Log.w("WPLayouter", "[FLICKER-DIAG] layoutPageAfterTextEdit: current page layout DONE, totalCost=" + (SystemClock.uptimeMillis() - editStartTime) + "ms, page=" + page.getPageNumber() + ", range=[" + page.getStartOffset()
                        + "," + page.getEndOffset() + "], isEmpty=" + page.isEmpty() + ", totalPages=" + (pageContainer != null && pageContainer.getPages() != null ? pageContainer.getPages().size() : -1));
            }
            // 监控布局耗时，>100ms 告警，>500ms 错误
            long totalCost = SystemClock.uptimeMillis() - editStartTime;
            if (totalCost > 500) {
                Log.e("WPLayouter", "[PERF] layoutPageAfterTextEdit SLOW: " + totalCost + "ms — high ANR risk! page=" + page.getPageNumber());
            } else if (totalCost > 100) {
                Log.w("WPLayouter", "[PERF] layoutPageAfterTextEdit slow: " + totalCost + "ms, page=" + page.getPageNumber());
            }
            layoutDone = true;
            // Reached only after a complete layout. The early returns and exceptions skip
            // scheduling the later pages.
            scheduleIncrementalRelayout(page);
        } catch (Exception e) {
            Log.e("WPLayouter", "layoutPageAfterTextEdit error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every exit. The layout-in-progress flag is cleared here only when layout did
            // not complete, because after a completed layout the incremental path clears it.
            CheckRecordContinuation.activeEdit = null;
            // 排版未完成（提前返回或出错）时清除 layoutInProgress 标记
            if (!layoutDone) {
                ControlHolder container = pageContainer;
                if (container != null && container.word instanceof Word) {
                    APageListView validPageListView = pageContainer.word.getPageListView();
                    if (validPageListView != null && validPageListView.isLayoutInProgress()) {
                        validPageListView.setLayoutInProgress(false);
                        if (DEBUG) {
                            Log.w("WPLayouter", "[FLICKER-DIAG] setLayoutInProgress(false) in finally (early return or error path)");
                        }
                    }
                }
            }
        }
    }

    // Copies highlight, underline, strike, bold and italic from a model attribute set (keys 11, 8,
    // 6, 4 and 5) into a character-attribute copy, each into both fields of its pair. A highlight
    // that is -1, Integer.MIN_VALUE or has an empty top byte leaves the old highlight in place.
    // Underline, strike, bold and italic are always overwritten and cleared when the model has
    // none. An exception is logged and stops the copy partway.
    public final void applyModelAttributes(CharAttributes attrs, Attribute2 attr) {
        if (attrs != null && attr != null) {
            try {
                int hlValue = attr.getValue((short)11, true);
                Integer integer = hlValue;
                // Example: 0x00FF0000 has an empty top byte and is skipped, while 0xFFFF0000 is
                // copied.
                if (hlValue != -1 && hlValue != Integer.MIN_VALUE) {
                    if ((hlValue & -16777216) != 0) {
                        attrs.highlightColor = hlValue;
                        attrs.highlightValue = hlValue;
                        if (this.debugEnabled) {
                            Log.d("WPLayouter", "modelAttributesToCharAttr: set valid highlight color=" + String.format("0x%08X", integer));
                        }
                    } else if (this.debugEnabled) {
                        Log.w("WPLayouter", "modelAttributesToCharAttr: SKIP invalid highlight color=" + String.format("0x%08X", integer) + " (Alpha=0)");
                    }
                } else if (this.debugEnabled && hlValue != -1) {
                    Log.w("WPLayouter", "modelAttributesToCharAttr: SKIP invalid highlight value=" + String.format("0x%08X", integer) + " (" + hlValue + ")");
                }

                int underlineValue = attr.getValue((short)8, true);
                // Any positive underline type is copied; 0 or a negative value clears the
                // underline.
                if (underlineValue > 0) {
                    attrs.underline = underlineValue;
                    attrs.underlineCopy = underlineValue;
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "modelAttributesToCharAttr: set UNDERLINE type=" + underlineValue);
                    }
                } else {
                    attrs.underline = 0;
                    attrs.underlineCopy = 0;
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "modelAttributesToCharAttr: CLEAR underline (Model value=" + underlineValue + ")");
                    }
                }

                int strikeModel = attr.getValue((short)6, true);
                // Only the exact value 1 means on; any other value, including an unset one, turns
                // it off.
                boolean strikeValue = strikeModel == 1;
                attrs.strike = strikeValue;
                attrs.strikeEdited = strikeValue;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "modelAttributesToCharAttr: set STRIKE=" + strikeValue + " (Model value=" + strikeModel + ")");
                }

                int boldModel = attr.getValue((short)4, true);
                boolean boldValue = boldModel == 1;
                attrs.bold = boldValue;
                attrs.boldEdited = boldValue;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "modelAttributesToCharAttr: set BOLD=" + boldValue + " (Model value=" + boldModel + ")");
                }

                int italicModel = attr.getValue((short)5, true);
                boolean italicValue = italicModel == 1;
                attrs.italic = italicValue;
                attrs.italicEdited = italicValue;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "modelAttributesToCharAttr: set ITALIC=" + italicValue + " (Model value=" + italicModel + ")");
                }
            } catch (Exception e) {
                Log.e("WPLayouter", "modelAttributesToCharAttr: error", e);
            }

        }
    }

    /**
     * 轻量级 finalization，用于快速 relayout
     */
    public final void postQuickFinalization() {
        if (this.debugEnabled) {
            Log.d("WPLayouter", "performQuickFinalization: starting quick finalization for minimal relayout, thread=" + Thread.currentThread().getName());
        }

        // 确保在主线程执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (this.debugEnabled) {
                Log.w("WPLayouter", "performQuickFinalization: not on main thread, posting to main thread");
            }
            // Off the main thread, the work is posted through handler, created on the main Looper
            // if needed, and this call returns before the work runs.
            if (this.handler == null) {
                this.handler = new Handler(Looper.getMainLooper());
            }
            this.handler.post(this::finalizeOnMainThread);
            return;
        }

        this.finalizeOnMainThread();
    }

    /**
     * 在主线程执行的轻量级 finalization
     */
    public final void finalizeOnMainThread() {
        if (this.debugEnabled) {
            Log.d("WPLayouter", "performQuickFinalizationOnMainThread: executing on thread=" + Thread.currentThread().getName());
        }
        try {
            // 对 ViewContainer 进行排序
            try {
                if (this.pageContainer.viewContainer != null) {
                    // The ViewContainer is sorted before the page list is refreshed; a failure
                    // here is logged and the refresh still runs.
                    this.pageContainer.viewContainer.sort();
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "performQuickFinalizationOnMainThread: ViewContainer sorted");
                    }
                }
            } catch (Exception e) {
                Log.w("WPLayouter", "performQuickFinalizationOnMainThread: error sorting ViewContainer", e);
            }
            this.refreshListPages("performQuickFinalizationOnMainThread");
            if (this.debugEnabled) {
                Log.w("WPLayouter", "performQuickFinalizationOnMainThread: ✓ Quick finalization completed successfully");
            }
        } catch (Throwable e) {
            Log.e("WPLayouter", "performQuickFinalizationOnMainThread: error during quick finalization", e);
        } finally {
            // Runs even after an error, so the incremental state and the list view flag are always
            // cleared.
            this.resetLayoutState();
        }
    }

    // Lays out the page list again at scale 1.0. When the Word control's view type is 2, it also
    // refreshes the print list view. It then posts a message to the control and calls
    // finishLayout. caller only labels log lines. On any error, the print list view's
    // layout-in-progress flag is still cleared.
    public final void refreshListPages(String caller) {
        if (this.pageContainer != null) {
            Word word = this.pageContainer.word;
            // The instanceof test only rules out null here.
            if (word instanceof Word) {
                long t0 = SystemClock.uptimeMillis();

                try {
                    LayoutHelper.layoutPages(this.pageContainer, 1.0F);

                    if (word.viewType == 2) {
                        PrintWord printWord = word.printWord;
                        if (printWord != null) {
                            APageListView listView = printWord.getListView();
                            if (listView != null) {
                                // The flag is cleared before requestLayout so that the list view
                                // lays out again. Then every visible child is invalidated, and one
                                // more task is scheduled 200 ms later.
                                listView.setLayoutInProgress(false);
                                listView.requestLayout();

                                for (int i = 0; i < listView.getChildCount(); i++) {
                                    View child = listView.getChildAt(i);
                                    if (child != null) {
                                        child.invalidate();
                                    }
                                }

                                listView.postDelayed(new ViewTaskRunnable(3, word, listView), 200L);
                            }
                        }
                    }

                    if (this.pageContainer.getControl() != null) {
                        this.pageContainer.getControl().postMessage(536870927, null);
                    }

                    word.finishLayout();
                    if (this.debugEnabled) {
                        int totalPages = this.pageContainer.pages != null ? this.pageContainer.pages.size() : -1;
                        Log.w("WPLayouter", "[FLICKER-DIAG] refreshListPages: COMPLETE" + ", caller=" + caller + ", cost=" + (SystemClock.uptimeMillis() - t0) + "ms, timestamp=" + SystemClock.uptimeMillis() + "ms" + ", totalPages=" + totalPages + " ★ layout_Vertical now UNBLOCKED, requestLayout posted ★");
                    }
                } catch (Throwable e) {
                    Log.e("WPLayouter", caller.concat(": error refreshListPages"), e);
                    PrintWord printWord = word.printWord;
                    if (printWord != null) {
                        APageListView listView = printWord.getListView();
                        if (listView != null) {
                            listView.setLayoutInProgress(false);
                        }
                    }
                }

            }
        }
    }

    // Merges attributes saved before relayout (savedAttr) into the freshly built ones (attrs). A
    // saved value is kept only where the model, read through parent and self, still supports it.
    // Formatting the model no longer has is cleared. For strike, bold and italic, the fresh value
    // is kept unless the saved copy carries the edited flag.
    public final void restoreEditAttributes(CharAttributes attrs, CharAttributes savedAttr, Attribute2 parent, Attribute2 self) {
        int i;
        // A saved highlight is restored only when its top byte is set and the model still has a
        // highlight; otherwise the highlight is cleared to -1.
        if (savedAttr.highlightValue != Integer.MIN_VALUE && savedAttr.highlightValue != -1) {
            if ((savedAttr.highlightValue & -16777216) != 0) {
                i = AttributeUtil.getHighlight(parent, self);
                if (i != -1 && i != Integer.MIN_VALUE) {
                    attrs.highlightColor = savedAttr.highlightValue;
                    attrs.highlightValue = savedAttr.highlightValue;
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "restoreEditAttributes: restored highlight (Model has highlight attribute)");
                    }
                } else {
                    attrs.highlightColor = -1;
                    attrs.highlightValue = -1;
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "restoreEditAttributes: SKIP highlight (Model has no highlight attribute)");
                    }
                }
            } else {
                attrs.highlightColor = -1;
                attrs.highlightValue = -1;
                if (this.debugEnabled) {
                    Log.w("WPLayouter", "restoreEditAttributes: SKIP invalid highlight color=" + String.format("0x%08X", savedAttr.highlightValue));
                }
            }
        } else {
            // With no saved highlight, the fresh one is cleared only when the model has none.
            i = AttributeUtil.getHighlight(parent, self);
            if (i == -1 || i == Integer.MIN_VALUE) {
                attrs.highlightColor = -1;
                attrs.highlightValue = -1;
            }
        }

        i = AttributeUtil.getUnderline(parent, self);
        // Underline type and width come from the saved copy when the model has any underline.
        // Otherwise the type is cleared and the width is left as built.
        if (i > 0) {
            attrs.underline = savedAttr.underline;
            attrs.underlineCopy = savedAttr.underlineCopy;
            attrs.underlineWidth = savedAttr.underlineWidth;
            attrs.underlineWidthCopy = savedAttr.underlineWidthCopy;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: restored underline (Model has underline attribute)");
            }
        } else {
            attrs.underline = 0;
            attrs.underlineCopy = 0;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: SKIP underline (Model has no underline attribute)");
            }
        }

        boolean hasStrike = AttributeUtil.isStrike(parent, self);
        if (hasStrike) {
            // Without the edited flag, the value computed when the view was built stays.
            if (!savedAttr.strikeEdited) {
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: keep strike from initProperty (Model has strike, source has no edit flag)");
                }
            } else {
                attrs.strike = savedAttr.strike;
                attrs.strikeEdited = savedAttr.strikeEdited;
                attrs.strikeExtra = savedAttr.strikeExtra;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored strike from edit source");
                }
            }
        } else {
            attrs.strike = false;
            attrs.strikeEdited = false;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: SKIP strike (Model has no strike attribute)");
            }
        }

        boolean hasBold = AttributeUtil.isBold(parent, self);
        if (hasBold) {
            if (!savedAttr.boldEdited) {
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: keep bold from initProperty (Model has bold, source has no edit flag)");
                }
            } else {
                attrs.bold = savedAttr.bold;
                attrs.boldEdited = savedAttr.boldEdited;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored bold from edit source");
                }
            }
        } else {
            attrs.bold = false;
            attrs.boldEdited = false;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: SKIP bold (Model has no bold attribute)");
            }
        }

        boolean hasItalic = AttributeUtil.isItalic(parent, self);
        if (hasItalic) {
            if (!savedAttr.italicEdited) {
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: keep italic from initProperty (Model has italic, source has no edit flag)");
                }
            } else {
                attrs.italic = savedAttr.italic;
                attrs.italicEdited = savedAttr.italicEdited;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored italic from edit source");
                }
            }
        } else {
            attrs.italic = false;
            attrs.italicEdited = false;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: SKIP italic (Model has no italic attribute)");
            }
        }

        int modelFontColor = AttributeUtil.getFontColor(parent, self);
        // A saved colour wins only when it equals the model colour. Otherwise the model colour is
        // used and the saved marker reset to Integer.MIN_VALUE. Example: saved and model both
        // 0xFF0000FF restores it; a model of 0xFF000000 is used instead.
        if (savedAttr.fontColorSaved != Integer.MIN_VALUE && savedAttr.fontColorSaved != -1) {
            if (modelFontColor == savedAttr.fontColorSaved) {
                attrs.fontColor = savedAttr.fontColorSaved;
                attrs.fontColorSaved = savedAttr.fontColorSaved;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored fontColor (Model value matches saved value)");
                }
            } else {
                attrs.fontColor = modelFontColor;
                attrs.fontColorSaved = Integer.MIN_VALUE;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: SKIP fontColor (Model value=" + String.format("0x%08X", modelFontColor) + " != saved value=" + String.format("0x%08X", savedAttr.fontColorSaved) + "), using Model value");
                }
            }
        } else {
            attrs.fontColor = modelFontColor;
            attrs.fontColorSaved = Integer.MIN_VALUE;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: no saved fontColor, using Model value=" + String.format("0x%08X", modelFontColor));
            }
        }

        float modelFontSize = AttributeUtil.getFontSize(parent, self);
        if (savedAttr.fontSizeSaved > 0.0F) {
            // Sizes within 0.01 count as equal. Example: model 12.0 and saved 12.005 keep the
            // saved size; saved 14.0 gives 12.0 and clears the edited flag.
            float diff = Math.abs(modelFontSize - savedAttr.fontSizeSaved);
            if (diff < 0.01F) {
                attrs.fontSize = savedAttr.fontSizeSaved;
                attrs.fontSizeSaved = savedAttr.fontSizeSaved;
                attrs.fontSizeEdited = savedAttr.fontSizeEdited;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored fontSize (Model value=" + modelFontSize + " matches saved value=" + savedAttr.fontSizeSaved + ")");
                }
            } else {
                attrs.fontSize = modelFontSize;
                attrs.fontSizeSaved = -1.0F;
                attrs.fontSizeEdited = false;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: SKIP fontSize (Model value=" + modelFontSize + " != saved value=" + savedAttr.fontSizeSaved + ", diff=" + diff + "), using Model value");
                }
            }
        } else {
            attrs.fontSize = modelFontSize;
            attrs.fontSizeSaved = -1.0F;
            attrs.fontSizeEdited = false;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: no saved fontSize, using Model value=" + modelFontSize);
            }
        }

        if (this.debugEnabled) {
            Log.d("WPLayouter", "restoreEditAttributes: restored all attributes - highlight=" + String.format("0x%08X", attrs.highlightColor) + ", underline=" + attrs.underline + ", strike=" + attrs.strike + ", bold=" + attrs.bold + ", italic=" + attrs.italic + ", fontColor=" + String.format("0x%08X", attrs.fontColor) + ", fontSize=" + attrs.fontSize);
        }

    }

    /**
     * 恢复 shape 的编辑修改属性（对比 Model Attribute 决定是否恢复）
     *
     * 1. 对页面上的每个 shape，检查 Model 中是否有相应的 Attribute
     * 2. 如果 Model 中有 Attribute，恢复 shape 中保存的用户修改值
     * 3. 如果 Model 中没有 Attribute，删除 shape 中的用户修改属性
     */
    public final void restoreEditAttributesToPage(PageNode page, HashMap savedAttrs) {
        // An empty map means nothing was saved, and the page is left exactly as laid out.
        if (!savedAttrs.isEmpty()) {
            try {
                // Walks only the paragraph views directly under the page, their LineLeaf lines and
                // the leaves inside those lines.
                LayoutNode child = page.firstChild;
                int restored = 0;
                int notFound = 0;

                while (child != null) {
                    if (child instanceof ParagraphView) {
                        ParagraphView paragraph = (ParagraphView) child;
                        LayoutNode lineNode = paragraph.firstChild;

                        while (lineNode != null) {
                            if (lineNode instanceof LineLeaf) {
                                LineLeaf line = (LineLeaf) lineNode;
                                LayoutNode lineChild = line.firstChild;

                                while (lineChild != null) {
                                    // ShapeView and BreakNode items are skipped, and other
                                    // ShapeBase leaves are matched by start offset. The long
                                    // offset is boxed to Long, matching the Long keys
                                    // saveEditAttributes writes.
                                    if (!(lineChild instanceof ShapeView) && !(lineChild instanceof BreakNode)) {
                                        if (lineChild instanceof ShapeBase) {
                                            ShapeBase shapeBase = (ShapeBase) lineChild;
                                            long offset = shapeBase.startOffset;
                                            CharAttributes savedAttr = (CharAttributes) savedAttrs.get(offset);

                                            if (savedAttr != null) {
                                                CharAttributes currentAttr = shapeBase.style;
                                                if (currentAttr != null) {
                                                    Attribute2 modelParentAttr = null;
                                                    Attribute2 modelSelfAttr = null;

                                                    try {
                                                        if (this.document != null) {
                                                            DocumentNode docNode = shapeBase.element;
                                                            if (docNode != null) {
                                                                modelSelfAttr = docNode.getAttribute();
                                                                // Self attributes come from the leaf's element, and
                                                                // parent attributes from the paragraph at the same
                                                                // offset. Either may stay null and is passed on as
                                                                // null.
                                                                DocumentNode parentDocNode = this.document.getParagraph(offset);
                                                                if (parentDocNode != null) {
                                                                    modelParentAttr = parentDocNode.getAttribute();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        if (this.debugEnabled) {
                                                            Log.w("WPLayouter", "restoreEditAttributesToPage: failed to get model attributes at offset=" + offset + ", " + e.getMessage());
                                                        }
                                                    }

                                                    this.restoreEditAttributes(currentAttr, savedAttr, modelParentAttr, modelSelfAttr);
                                                    // A restored size or colour marks the leaf's layout
                                                    // invalid so it is measured again.
                                                    if (savedAttr.fontSizeSaved > 0.0F || savedAttr.fontColorSaved != Integer.MIN_VALUE) {
                                                        shapeBase.invalidateLayout();
                                                    }

                                                    ++restored;
                                                    if (this.debugEnabled) {
                                                        Log.d("WPLayouter", "restoreEditAttributesToPage: ✓ RESTORED offset=" + offset + ", highlight=" + String.format("0x%08X", savedAttr.highlightValue) + ", fontSize=" + savedAttr.fontSizeSaved + ", bold=" + savedAttr.boldEdited);
                                                    }
                                                }
                                            } else {
                                                // Counts leaves with no saved entry; the count only
                                                // feeds the debug summary.
                                                ++notFound;
                                                if (this.debugEnabled && offset >= 70L && offset <= 85L) {
                                                    Log.d("WPLayouter", "restoreEditAttributesToPage: ✗ NO SAVED ATTR for offset=" + offset);
                                                }
                                            }
                                        }
                                    }

                                    lineChild = lineChild.getNextSibling();
                                }
                            }

                            lineNode = lineNode.getNextSibling();
                        }
                    }

                    child = child.getNextSibling();
                }

                if (this.debugEnabled) {
                    Log.w("WPLayouter", "restoreEditAttributesToPage: ★ SUMMARY ★ restored=" + restored + ", notFound=" + notFound + ", totalSaved=" + savedAttrs.size());
                }
            } catch (Exception e) {
                Log.e("WPLayouter", "restoreEditAttributesToPage: error restoring edit attributes", e);
            }

        }
    }


    /**
     * Remove tail pages from pageContainer starting after the specified page.
     *
     * Pages after startPage in the page list are removed, the pages up to and including
     * startPage stay unchanged. Views of the removed pages' offset range that lies beyond
     * startPage are cleared from the ViewContainer.
     *
     * @param startPage The page after which tail pages should be removed (exclusive)
     */
    public final void removeTailPages(PageNode startPage) {
        long deleteStartTime = SystemClock.uptimeMillis();
        try {
            ArrayList<PageNode> pages = pageContainer.pages;
            if (pages == null || pages.isEmpty()) {
                return;
            }

            // A page that is not in the list means nothing is removed.
            int startIndex = pages.indexOf(startPage);
            if (startIndex < 0) {
                return;
            }

            if (debugEnabled) {
                Log.w(TAG, "[FLICKER-DIAG] ========== safeRemoveTailPages: START ========== timestamp="
                        + deleteStartTime + "ms");
                Log.w(TAG, "safeRemoveTailPages: startPage=" + startPage.pageNumber
                      + ", range=[" + startPage.startOffset + "," + startPage.endOffset + "]");
                Log.w(TAG, "safeRemoveTailPages: total pages before deletion=" + pages.size());
                for (int d = startIndex + 1; d < pages.size(); d++) {
                    PageNode pageToDeleteDiag = pages.get(d);
                    if (pageToDeleteDiag != null) {
                        Log.w(TAG, "safeRemoveTailPages: will delete page[" + d + "] pageNum="
                              + pageToDeleteDiag.pageNumber + ", range=[" + pageToDeleteDiag.startOffset + ","
                              + pageToDeleteDiag.endOffset + "]");
                    }
                }
            }

            // The cleared range never starts before the kept page's end, so that page's views stay
            // mapped.
            long clearRangeStart = startPage.endOffset;
            long clearRangeEnd = Long.MIN_VALUE;
            long clearRangeStartTemp = Long.MAX_VALUE;
            int removedCount = 0;
            // Pages are removed from the last one back to the one after startPage, each through
            // the container and then from the list. The offset span of the removed pages is
            // gathered on the way.
            for (int i = pages.size() - 1; i > startIndex; i--) {
                PageNode pageToDelete = pages.get(i);
                if (pageToDelete != null) {
                    long pageStart = pageToDelete.startOffset;
                    long pageEnd = pageToDelete.endOffset;
                    clearRangeStartTemp = Math.min(clearRangeStartTemp, pageStart);
                    clearRangeEnd = Math.max(clearRangeEnd, pageEnd);
                    pageContainer.removePage(pageToDelete);
                    removedCount++;
                }
                pages.remove(i);
            }

            if (debugEnabled) {
                long deleteCost = SystemClock.uptimeMillis() - deleteStartTime;
                Log.w(TAG, "[FLICKER-DIAG] safeRemoveTailPages: deleted " + removedCount
                      + " pages, cost=" + deleteCost + "ms, remaining=" + pages.size()
                      + " ★ TAIL PAGES NOW GONE - next draw will show incomplete page list ★");
            }

            if (removedCount > 0 && debugEnabled) {
                Log.d(TAG, "safeRemoveTailPages: deleted " + removedCount + " pages");
            }

            // Starting at MAX_VALUE and MIN_VALUE makes this false when no page was removed.
            // Example: kept page ends at 500 and pages [500,900] and [900,1300] are removed, so
            // views in [500,1300] are cleared. A removed page starting at 480 still clears only
            // from 500.
            if (clearRangeStartTemp < clearRangeEnd) {
                // Never clear views of the current page
                if (clearRangeStartTemp < clearRangeStart) {
                    if (debugEnabled) {
                        Log.w(TAG, "safeRemoveTailPages: adjusting clearRangeStart from "
                                + clearRangeStartTemp + " to " + clearRangeStart
                                + " to avoid clearing current page views");
                    }
                } else {
                    clearRangeStart = clearRangeStartTemp;
                }

                if (clearRangeStart < clearRangeEnd) {
                    try {
                        ViewContainer viewCollection = pageContainer.viewContainer;
                        if (viewCollection != null) {
                            int clearedCount = viewCollection.clearViewsInRange(clearRangeStart, clearRangeEnd);
                            if (debugEnabled && clearedCount > 0) {
                                Log.d(TAG, "safeRemoveTailPages: cleared " + clearedCount
                                        + " views from ViewContainer for removed pages"
                                        + " (range=[" + clearRangeStart + "," + clearRangeEnd + "])");
                            }
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "safeRemoveTailPages: error clearing ViewContainer", e);
                    }
                } else if (debugEnabled) {
                    Log.d(TAG, "safeRemoveTailPages: no views to clear after adjustment"
                            + " (clearRangeStart=" + clearRangeStart + ", clearRangeEnd=" + clearRangeEnd + ")");
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "safeRemoveTailPages error: " + e.getMessage(), e);
        }
    }

    /**
     * Save edit attributes from page.
     *
     * Iterates through all leaves in the page and saves their edit attributes
     * to the provided map, keyed by global offset. Leaves inside a pending
     * delete range are skipped.
     *
     * @param startPage The page to save edit attributes from
     * @param savedAttributes Map to store saved attributes (offset -> CharAttributes)
     */
    public final void saveEditAttributes(PageNode startPage, HashMap<Long, CharAttributes> savedAttributes) {
        // Get delete operation range if available
        long[] deleteRange = null;
        try {
            // Leaves that start inside a pending delete range are not saved. If the range cannot
            // be read, nothing is skipped.
            deleteRange = BoundaryProbe.getDeleteRange();
            if (debugEnabled && deleteRange != null && deleteRange.length == 2) {
                Log.d(TAG, "saveEditAttributesFromPage: detected delete operation, range=["
                      + deleteRange[0] + ", " + deleteRange[1] + "]");
            }
        } catch (Exception e) {
            if (debugEnabled) {
                Log.d(TAG, "saveEditAttributesFromPage: no delete range info available", e);
            }
        }

        int savedCount = 0;
        int skippedCount = 0;
        try {
            LayoutNode child = startPage.firstChild;
            while (child != null) {
                if (child instanceof ParagraphView) {
                    ParagraphView p = (ParagraphView) child;
                    LayoutNode lineChild = p.firstChild;
                    while (lineChild != null) {
                        if (lineChild instanceof LineLeaf) {
                            LineLeaf row = (LineLeaf) lineChild;
                            LayoutNode leafChild = row.firstChild;
                            while (leafChild != null) {
                                if (leafChild instanceof ShapeBase) {
                                    ShapeBase leaf = (ShapeBase) leafChild;
                                    long globalOffset = leaf.startOffset;
                                    long leafEnd = leaf.endOffset;

                                    // Skip leaves within the delete range
                                    boolean inDeleteRange = false;
                                    if (deleteRange != null && deleteRange.length == 2) {
                                        long deleteStart = deleteRange[0];
                                        long deleteEnd = deleteRange[1];
                                        // Start is included and end excluded. Example: a delete
                                        // range of [40,50] skips a leaf at 40 but not one at 50.
                                        if (globalOffset >= deleteStart && globalOffset < deleteEnd) {
                                            inDeleteRange = true;
                                            skippedCount++;
                                            if (debugEnabled) {
                                                Log.d(TAG, "saveEditAttributesFromPage: SKIPPED leaf at offset " + globalOffset
                                                      + " (in delete range [" + deleteStart + ", " + deleteEnd + "])");
                                            }
                                        }
                                    }
                                    if (inDeleteRange) {
                                        leafChild = leaf.getNextSibling();
                                        continue;
                                    }

                                    CharAttributes view_editAttr = leaf.style;

                                    // Save if has edit attributes from View layer
                                    // OR has Model attributes (formatting that was created without View Edit flags)
                                    if (view_editAttr != null) {
                                        // A leaf without view attributes is never saved; otherwise
                                        // its view edit flags are checked first.
                                        boolean hasEditAttr = hasEditAttributes(view_editAttr);

                                        // Fall back to the Model attributes when the View has no edit flags
                                        if (!hasEditAttr) {
                                            // With no view edit flag set, model formatting alone
                                            // also qualifies the leaf.
                                            DocumentNode modelLeaf = leaf.element;
                                            if (modelLeaf != null && modelLeaf.getAttribute() != null) {
                                                hasEditAttr = hasModelAttributes(modelLeaf.getAttribute());

                                                if (hasEditAttr && debugEnabled) {
                                                    Log.d(TAG, "saveEditAttributesFromPage: " +
                                                        "detected Model attributes at offset " + globalOffset +
                                                        " (View Edit flags were cleared)");
                                                }
                                            }
                                        }

                                        if (debugEnabled && globalOffset >= 650 && globalOffset <= 690) {
                                            Log.d(TAG, "saveEditAttributesFromPage: checking leaf at offset " + globalOffset + " (" + globalOffset + "-" + leafEnd + "), hasEditAttr=" + hasEditAttr);
                                        }
                                        if (hasEditAttr) {
                                            // Apply Model attributes to a copy of the View attributes
                                            CharAttributes finalAttributes = view_editAttr.clone();

                                            // The clone keeps the view's values, and the model's
                                            // highlight, underline, strike, bold and italic are
                                            // written over it, so the saved copy matches the model
                                            // for those.
                                            DocumentNode model_leaf = leaf.element;
                                            if (model_leaf != null) {
                                                long modelOffset = model_leaf.getStartOffset();
                                                long viewOffset = globalOffset;

                                                if (model_leaf.getAttribute() != null) {
                                                    applyModelAttributes(finalAttributes, model_leaf.getAttribute());
                                                }
                                                if (debugEnabled && viewOffset != modelOffset) {
                                                    Log.w(TAG, "saveEditAttributesFromPage: ★ OFFSET MISMATCH ★ LeafView offset=" + viewOffset + ", Model offset=" + modelOffset + ", using Model offset");
                                                }
                                                // Keyed by the model element's start, not the
                                                // leaf's. Leaves of one element split over several
                                                // lines share a key, and the last one scanned wins.
                                                globalOffset = modelOffset;
                                            }
                                            savedAttributes.put(globalOffset, finalAttributes);
                                            savedCount++;
                                            if (debugEnabled) {
                                                Log.d(TAG, "saveEditAttributesFromPage: saved edit attributes for offset " + globalOffset);
                                            }
                                        }
                                    }
                                }
                                leafChild = leafChild.getNextSibling();
                            }
                        }
                        lineChild = lineChild.getNextSibling();
                    }
                }
                child = child.getNextSibling();
            }
            if (debugEnabled && skippedCount > 0) {
                Log.w(TAG, "saveEditAttributesFromPage: saved " + savedCount + " attributes, skipped " + skippedCount + " attributes in delete range");
            }
        } catch (Exception e) {
            Log.e(TAG, "saveEditAttributesFromPage: error saving edit attributes", e);
        }
    }

    // Starts rebuilding the pages after an edited page. It first chooses whether to drop all
    // following pages, shift their offsets, rebuild the next page in place or finish at once,
    // using the insert and delete probes and the page boundaries. It then points layoutOffset at
    // the edited page's end and posts a runnable that builds up to two pages per slice on the main
    // thread until it reaches the target end. Only one run is active at a time.
    public final void scheduleIncrementalRelayout(final PageNode currentPageView) {
        if (pageContainer == null) {
            Log.w("WPLayouter", "scheduleIncrementalRelayout: invalid parameters");
            return;
        }
        final long[] deleteSelection = BoundaryProbe.deleteSelection.get();
        // True when the deleteSelection probe holds a pair. Several choices below keep the minimal
        // path in that case where other edits would drop the tail.
        final boolean fromDeleteSelection = (deleteSelection != null && deleteSelection.length == 2);
        if (debugEnabled) {
            StringBuilder builder = new StringBuilder("scheduleIncrementalRelayout: called from thread=")
                    .append(Thread.currentThread().getName()).append(", isInProgress=").append(incrementalInProgress)
                    .append(", currentBuiltPages=");
            StringHelper.appendAndLog(incrementalBuiltPages, "WPLayouter", builder);
        }
        // Same page: ignored. A run from an earlier page: ignored, since that run will reach this
        // page. A run from a later page: cancelled and restarted here. Example: with a run from
        // page 3, a request for page 5 is ignored and one for page 2 restarts.
        if (incrementalInProgress && this.currentPage != null) {
            final int previousPageNumber = this.currentPage.getPageNumber();
            final int newPageNumber = currentPageView.getPageNumber();
            if (previousPageNumber == newPageNumber) {
                if (debugEnabled) {
                    Log.w("WPLayouter", "scheduleIncrementalRelayout: ⚠️ Already in progress for page " + previousPageNumber + ", ignoring duplicate call to prevent page loss");
                }
                return;
            } else {
                if (previousPageNumber < newPageNumber) {
                    if (debugEnabled) {
                        Log.w("WPLayouter", StringHelper.join("scheduleIncrementalRelayout: ⚠️ Already in progress from earlier page ", previousPageNumber, " (covers page ", newPageNumber, "), ignoring duplicate call"));
                    }
                    return;
                } else {
                    if (debugEnabled) {
                        Log.w("WPLayouter", StringHelper.join("scheduleIncrementalRelayout: ⚠️ New start page ", newPageNumber, " is earlier than current ", previousPageNumber, ", canceling previous task"));
                    }
                    resetLayoutState();
                }
            }
        } else if (incrementalInProgress) {
            if (debugEnabled) {
                Log.w("WPLayouter", "scheduleIncrementalRelayout: ⚠️ Already in progress but no start page info, canceling previous task");
            }
            // A run with no recorded start page is cancelled before the new one starts.
            resetLayoutState();
        }

        if (breakPara != null) {
            if (debugEnabled) {
                Log.d("WPLayouter", "scheduleIncrementalRelayout: clearing breakPara cache before incremental layout");
            }
            breakPara = null;
        }

        if (debugEnabled) {
            Log.d("WPLayouter", "scheduleIncrementalRelayout: starting from page " + currentPageView.getPageNumber());
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // layoutFailed is cleared so isLayoutFinish does not stop the new run at once.
        layoutFailed = false;
        incrementalInProgress = true;
        this.currentPage = currentPageView;

        final ControlHolder viewContainer = pageContainer;
        if (viewContainer != null) {
            final ControlElement mainControl = viewContainer.word;
            if (mainControl instanceof Word) {
                final Word wordCtrl = (Word) mainControl;
                final APageListView pageListView = wordCtrl.getPageListView();
                // The list view is told layout is in progress until resetLayoutState or
                // refreshListPages clears the flag.
                if (pageListView != null) {
                    pageListView.setLayoutInProgress(true);
                }
            }
        }

        final int previousBuiltPages = incrementalBuiltPages;
        incrementalBuiltPages = 0;
        if (debugEnabled && previousBuiltPages != 0) {
            Log.w("WPLayouter", "scheduleIncrementalRelayout: reset incrementalBuiltPages from " + previousBuiltPages + " to 0");
        }

        // 诊断：页内小范围删除
        try {
            // Only logs; it does not change any decision below.
            long[] deleteRange = BoundaryProbe.getDeleteRange();
            if (deleteRange != null && deleteRange.length == 2) {
                long deleteStart = deleteRange[0];
                long deleteEnd = deleteRange[1];
                long rangeLength = deleteEnd - deleteStart;
                long pageStart = currentPageView.getStartOffset();
                long pageEnd = currentPageView.getEndOffset();
                long currentPageLength = pageEnd - pageStart;
                if (deleteStart >= pageStart && deleteEnd <= pageEnd && rangeLength > 0L && currentPageLength > 0L) {
                    double pageLengthValue = currentPageLength;
                    double ratio = rangeLength / pageLengthValue;
                    if (ratio < 0.1 && deleteEnd < pageEnd - pageLengthValue * 0.1 && debugEnabled) {
                        Log.d("WPLayouter", "scheduleIncrementalRelayout: ⚠️ Small delete in page (" + rangeLength + " chars, " + String.format("%.1f", Double.valueOf(ratio * 100.0)) + "% of page), but still need full relayout to ensure content integrity");
                    }
                }
            }
        } catch (Exception e) {
            if (debugEnabled) {
                Log.w("WPLayouter", "scheduleIncrementalRelayout: error checking delete range, using full relayout", e);
            }
        }

        // 分析删除/插入范围，决定是否删除尾随页面
        long deleteLength = 0L;
        long pageLength = 0L;
        boolean shouldDeleteTailPages;
        try {
            long pageStart = currentPageView.getStartOffset();
            pageLength = currentPageView.getEndOffset() - pageStart;

            ArrayList pages = pageContainer.getPages();
            int size = pages != null ? pages.size() : 0;

            // Page numbers are treated as 1-based list positions, so this tests for the last page.
            // Example: with 5 pages, page 5 gives 4 >= 4.
            if (currentPageView.getPageNumber() - 1 >= size - 1) {
                if (debugEnabled) {
                    Log.d("WPLayouter", "scheduleIncrementalRelayout: current page is last page, no tail pages to delete");
                }
                shouldDeleteTailPages = false;
            } else {
                long[] delRange = BoundaryProbe.getDeleteRange();
                long[] insRange;
                if (delRange != null && delRange.length == 2) {
                    deleteLength = delRange[1] - delRange[0];
                    double deleteRatio = pageLength > 0L ? (double) deleteLength / pageLength : 0.0;
                    // A deletion larger than 20 % of the page drops the tail. Example: page length
                    // 1000 with 250 deleted gives 0.25.
                    if (deleteRatio > 0.2) {
                        if (debugEnabled) {
                            Log.w("WPLayouter", "scheduleIncrementalRelayout: large deletion - length=" + deleteLength +
                                ", pageLength=" + pageLength + ", ratio=" + String.format("%.1f%%", Double.valueOf(deleteRatio * 100.0)) +
                                " > 20%, will delete tail pages");
                        }
                        shouldDeleteTailPages = true;
                    } else {
                        if (debugEnabled) {
                            Log.d("WPLayouter", "scheduleIncrementalRelayout: small deletion - length=" + deleteLength +
                                ", pageLength=" + pageLength + ", ratio=" + String.format("%.1f%%", Double.valueOf(deleteRatio * 100.0)) +
                                " <= 20%, keeping tail pages for minimal relayout");
                        }
                        shouldDeleteTailPages = false;
                    }
                } else if ((insRange = BoundaryProbe.insertRange.get()) != null && insRange.length == 2) {
                    // The second value of the insert probe is used as the inserted length; more
                    // than 50 drops the tail.
                    long insertLength = insRange[1];
                    if (insertLength > 50L) {
                        if (debugEnabled) {
                            Log.w("WPLayouter", "scheduleIncrementalRelayout: INSERT operation detected with large content (length=" + insertLength + "), using full relayout to avoid cumulative errors");
                        }
                        shouldDeleteTailPages = true;
                    } else {
                        if (debugEnabled) {
                            Log.w("WPLayouter", "scheduleIncrementalRelayout: INSERT operation detected with small content (length=" + insertLength + "), using minimal relayout strategy (will adjust subsequent pages)");
                        }
                        shouldDeleteTailPages = false;
                    }
                } else {
                    // With no probe, the boundary with the next page decides. If this page now
                    // ends at or before the next page's start, the tail is kept.
                    ArrayList pageList = pageContainer.getPages();
                    int nextIndex = currentPageView.getPageNumber();
                    PageNode nextPage;
                    if (pageList == null || nextIndex >= pageList.size()
                            || (nextPage = (PageNode) pageList.get(nextIndex)) == null) {
                        if (debugEnabled) {
                            Log.w("WPLayouter", "scheduleIncrementalRelayout: cannot determine delete range, keeping tail pages");
                        }
                        shouldDeleteTailPages = false;
                    } else {
                        long nextPageStart = nextPage.getStartOffset();
                        long currentPageEnd = currentPageView.getEndOffset();
                        if (currentPageEnd <= nextPageStart) {
                            if (debugEnabled) {
                                Log.w("WPLayouter", "scheduleIncrementalRelayout: cannot determine delete range, but page content not increased, keeping tail pages");
                            }
                            shouldDeleteTailPages = false;
                        } else {
                            // 统计内容已完全落入当前页的后续页面
                            int absorbedPages = 0;
                            for (int index = nextIndex; index < pageList.size(); index++) {
                                PageNode page = (PageNode) pageList.get(index);
                                if (page == null || page.getEndOffset() > currentPageEnd) {
                                    break;
                                }
                                absorbedPages++;
                            }

                            // Absorbed pages are removed only when the page after them starts
                            // exactly at this page's new end, or when none follows. Example: this
                            // page ends at 1500, the next pages are [1000,1200] and [1200,1500],
                            // and another starts at 1500, so two pages are absorbed.
                            boolean boundaryAligned = false;
                            if (absorbedPages > 0) {
                                int followingIndex = nextIndex + absorbedPages;
                                if (followingIndex < pageList.size()) {
                                    PageNode followingPage = (PageNode) pageList.get(followingIndex);
                                    boundaryAligned = followingPage != null && followingPage.getStartOffset() == currentPageEnd;
                                } else {
                                    boundaryAligned = true;
                                }
                            }

                            if (boundaryAligned) {
                                for (int removed = 0; removed < absorbedPages; removed++) {
                                    // Always index nextIndex, because each removal shifts the rest
                                    // of the list down.
                                    PageNode absorbed = (PageNode) pageList.get(nextIndex);
                                    if (absorbed == null) {
                                        break;
                                    }
                                    try {
                                        pageContainer.removePage(absorbed);
                                    } catch (Throwable t) {
                                        Log.w("WPLayouter", "fast absorb: deleteView failed: " + t.getMessage());
                                    }
                                    pageList.remove(nextIndex);
                                }
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "scheduleIncrementalRelayout: ⚡ FAST ABSORB - page1 absorbed " + absorbedPages + " tail page(s), boundary aligned (" + nextPageStart + " → " + currentPageEnd + "), skipping full rebuild");
                                }
                                shouldDeleteTailPages = false;
                            } else if (!fromDeleteSelection) {
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "scheduleIncrementalRelayout: ⚠️ NON-DELETE operation caused page content to INCREASE from offset " + nextPageStart + " to " + currentPageEnd + " (+" + (currentPageEnd - nextPageStart) + " chars), no fast absorb candidate");
                                    Log.w("WPLayouter", "scheduleIncrementalRelayout: triggering FULL RELAYOUT to prevent text overlap between pages");
                                }
                                // Growth that absorbs no whole page drops the tail unless the edit
                                // came from a delete selection.
                                shouldDeleteTailPages = true;
                            } else {
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "scheduleIncrementalRelayout: partial absorb (+" + (currentPageEnd - nextPageStart) + " chars) but property edit → keep minimal path for FAST PAGE2 RELAYOUT");
                                }
                                shouldDeleteTailPages = false;
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            if (debugEnabled) {
                Log.w("WPLayouter", "scheduleIncrementalRelayout: error analyzing delete range, keeping tail pages", e);
            }
            shouldDeleteTailPages = false;
        }

        // 跨页或 offset drift：非属性编辑时改走全量刷新
        boolean forceByCrossPage = crossPageChanged;
        crossPageChanged = false; // one-shot
        boolean forceByDrift = false;
        try {
            ArrayList pages = pageContainer.getPages();
            int idx = currentPageView.getPageNumber();
            if (pages != null && idx < pages.size()) {
                PageNode rearPage = (PageNode) pages.get(idx);
                if (rearPage != null) {
                    long currEnd = currentPageView.getEndOffset();
                    long nextOff = rearPage.getStartOffset();
                    // Compares the boundary shift with the expected shift: the insert length, or
                    // minus the delete length. More than 30 apart forces a full rebuild. Example:
                    // insert 20, this page ends at 1520 and the next starts at 1500, so diff is 20
                    // and nothing is forced; a next start of 1460 gives diff 60 and delta 40,
                    // which forces it.
                    long diff = currEnd - nextOff;
                    long[] ins = BoundaryProbe.insertRange.get();
                    long[] del = BoundaryProbe.getDeleteRange();
                    boolean insDelInfo = (ins != null && ins.length == 2) || (del != null && del.length == 2);
                    long expect = 0;
                    if (ins != null && ins.length == 2) expect = ins[1];
                    else if (del != null && del.length == 2) expect = -(del[1] - del[0]);
                    if (insDelInfo && diff != expect) {
                        long tol = 30; // 容差30字符以内
                        long delta = Math.abs(diff - expect);
                        if (delta <= tol) {
                            if (debugEnabled) {
                                Log.w("WPLayouter", "scheduleIncrementalRelayout: drift TOLERATED p1End=" + currEnd + ", p2Start=" + nextOff + ", boundaryDiff=" + diff + ", expectedShift=" + expect + ", delta=" + delta + " → keep minimal relayout");
                            }
                        } else {
                            forceByDrift = true;
                            if (debugEnabled) {
                                Log.w("WPLayouter", "scheduleIncrementalRelayout: drift detected p1End=" + currEnd + ", p2Start=" + nextOff + ", boundaryDiff=" + diff + ", expectedShift=" + expect + ", insProbe=" + (ins==null?"null":"["+ins[0]+","+ins[1]+"]") + ", delProbe=" + (del==null?"null":"["+del[0]+","+del[1]+"]") + " → FORCE full relayout");
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignore) {}
        // Forcing never applies to an edit from a delete selection.
        if ((forceByCrossPage || forceByDrift) && !shouldDeleteTailPages) {
            if (!fromDeleteSelection) {
                shouldDeleteTailPages = true;
            } else if (debugEnabled) {
                Log.w("WPLayouter", "scheduleIncrementalRelayout: forceByCrossPage/Drift but property edit → keep minimal path so FAST PAGE2 RELAYOUT can try");
            }
        }
        if (debugEnabled) {
            Log.w("WPLayouter", "scheduleIncrementalRelayout: DECISION - shouldDeleteTailPages=" + shouldDeleteTailPages + ", deleteLength=" + deleteLength + ", pageLength=" + pageLength);
        }

        if (shouldDeleteTailPages) {
            if (debugEnabled) {
                Log.d("WPLayouter", "scheduleIncrementalRelayout: large-scale edit - removing tail pages after page " + currentPageView.getPageNumber());
            }
            removeTailPages(currentPageView);
        } else {
            // 小范围编辑：使用最小范围刷新策略
            if (debugEnabled) {
                Log.d("WPLayouter", "scheduleIncrementalRelayout: small-scale edit - using minimal relayout strategy");
            }
            try {
                ArrayList pages = pageContainer.getPages();
                int currentIndex = currentPageView.getPageNumber();
                int previousIndex = currentIndex - 1;

                if (debugEnabled) {
                    try {
                        LayoutNode firstPara = pageContainer.getViewContainer().getParagraphView(0L, false);
                        long firstParaStart = firstPara != null ? firstPara.getStartOffset() : -1;
                        long firstParaEnd = firstPara != null ? firstPara.getEndOffset() : -1;
                        Log.d("WPLayouter", "scheduleIncrementalRelayout: [MINIMAL] ViewContainer state before adjustment - firstPara=[" + firstParaStart + "," + firstParaEnd + "]");
                    } catch (Exception ignore) {}
                }
                long currentPageEnd = currentPageView.getEndOffset();

                if (pages == null || currentIndex >= pages.size()) {
                    // 当前页面是最后一页
                    long docMaxOffset = document.getLength();
                    long remainingContent = docMaxOffset - currentPageEnd;

                    if (debugEnabled) {
                        Log.w("WPLayouter", "scheduleIncrementalRelayout LAST_PAGE currentPageEnd=" + currentPageEnd + " docMaxEnd=" + docMaxOffset + " remainingContent=" + remainingContent);
                    }

                    // 还有剩余内容时继续排版，否则直接完成
                    if (!(currentPageEnd < docMaxOffset && remainingContent > 0)) {
                        if (debugEnabled) {
                            Log.d("WPLayouter", "scheduleIncrementalRelayout: current page is last page and no remaining content, completing minimal relayout");
                        }
                        postQuickFinalization();
                        return;
                    }
                } else {
                    PageNode nextPage = (PageNode) pages.get(currentIndex);
                    if (nextPage != null) {
                        long nextPageStart = nextPage.getStartOffset();
                        // Boundaries match, so the run is done unless an insert lands at or after
                        // the next page's start; then the tail is dropped and rebuilt.
                        if (nextPageStart == currentPageEnd) {
                            long[] insRange = BoundaryProbe.insertRange.get();
                            if (insRange == null || insRange.length != 2 || insRange[0] < nextPageStart) {
                                if (debugEnabled) {
                                    Log.d("WPLayouter", "scheduleIncrementalRelayout: page boundaries match exactly, completing minimal relayout");
                                }
                                postQuickFinalization();
                                return;
                            }
                            if (debugEnabled) {
                                Log.w("WPLayouter", "scheduleIncrementalRelayout: INSERT_ON_PAGE2_BOUNDARY insertOffset=" + insRange[0] + " p2Start=" + nextPageStart + " → remove page2, force incremental relayout");
                            }
                            removeTailPages(currentPageView);
                        } else {
                            if (debugEnabled) {
                                Log.w("WPLayouter", "scheduleIncrementalRelayout: minimal relayout detected page boundary mismatch - nextPageStart=" + nextPageStart + ", currentPageEnd=" + currentPageEnd + ", diff=" + Math.abs(nextPageStart - currentPageEnd));
                            }

                            long[] delRange = BoundaryProbe.getDeleteRange();
                            long[] insRange = BoundaryProbe.insertRange.get();
                            boolean hasDelete = delRange != null && delRange.length == 2;
                            boolean hasInsert = insRange != null && insRange.length == 2;
                            long boundaryDiff = nextPageStart - currentPageEnd;
                            long absDiff = Math.abs(boundaryDiff);

                            boolean removeTail = false;
                            boolean shouldAdjust = false;
                            // Mismatch rules. With a delete, this page growing past the next start
                            // drops the tail; otherwise pages shift. Without a delete, an insert
                            // whose length equals the growth shifts pages. With neither probe, a
                            // mismatch under 10 shifts unless the edit came from a delete
                            // selection. Anything else tries rebuilding the next page in place.
                            if (!hasDelete) {
                                if (hasInsert) {
                                    long insertDelta = currentPageEnd - nextPageStart;
                                    long insertLength = insRange[1];
                                    if (insertDelta > 0L && insertDelta == insertLength) {
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: INSERT exact-match offsetDelta=" + insertDelta + " == insertLen=" + insertLength + " → shouldAdjust=true");
                                        }
                                        shouldAdjust = true;
                                    } else {
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "INCR-RELAYOUT INSERT_REFLOW | delta=" + insertDelta + " expected=" + insertLength + " p1End=" + currentPageEnd + " p2OldStart=" + nextPageStart + " → FAST PAGE2 RELAYOUT");
                                        }
                                    }
                                } else if (absDiff < 10L) {
                                    if (!fromDeleteSelection) {
                                        if (debugEnabled) {
                                            Log.d("WPLayouter", "scheduleIncrementalRelayout: small boundary mismatch (" + absDiff + " chars), adjusting all subsequent page offsets");
                                        }
                                        shouldAdjust = true;
                                    } else {
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: small boundary mismatch (" + absDiff + " chars) but property edit → fall through to FAST RELEASE/ABSORB");
                                        }
                                    }
                                }
                            } else if (currentPageEnd > nextPageStart) {
                                removeTail = true;
                            } else {
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "scheduleIncrementalRelayout: DELETE operation detected - currentPageEnd=" + currentPageEnd + " <= nextPageStart=" + nextPageStart + ", adjusting subsequent pages forward by " + boundaryDiff);
                                }
                                shouldAdjust = true;
                            }

                            if (removeTail) {
                                removeTailPages(currentPageView);
                            } else if (shouldAdjust) {
                                // Each following page and its child views move by the difference.
                                // Example: delta -30 turns [1530,2000] into [1500,1970]. Starts
                                // are kept at or after this page's end, and ends at or after their
                                // starts.
                                long offsetDelta = currentPageEnd - nextPageStart;
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "scheduleIncrementalRelayout: adjusting " + (pages.size() - previousIndex - 1) + " subsequent pages by offsetDelta=" + offsetDelta);
                                }
                                // 平移下一页及其后所有页面的 offset
                                for (int i = currentIndex; i < pages.size(); i++) {
                                    PageNode page = (PageNode) pages.get(i);
                                    if (page == null) {
                                        continue;
                                    }
                                    long oldStart = page.getStartOffset();
                                    long oldEnd = page.getEndOffset();
                                    long newStart = oldStart + offsetDelta;
                                    long newEnd = oldEnd + offsetDelta;

                                    if (newStart < currentPageEnd) {
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: adjusted newStart from " + newStart + " to " + currentPageEnd + " to avoid overlap with current page");
                                        }
                                        newStart = currentPageEnd;
                                    }

                                    if (newEnd < newStart) {
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: adjusted newEnd from " + newEnd + " to " + newStart + " to ensure valid range");
                                        }
                                        newEnd = newStart;
                                    }

                                    page.setStartOffset(newStart);
                                    page.setEndOffset(newEnd);

                                    try {
                                        page.shiftChildOffsets(offsetDelta);
                                        if (debugEnabled) {
                                            Log.d("WPLayouter", "scheduleIncrementalRelayout: adjusted all child view offsets for page " + page.getPageNumber() + " by delta=" + offsetDelta);
                                        }
                                    } catch (Exception e) {
                                        Log.w("WPLayouter", "scheduleIncrementalRelayout: error adjusting child view offsets for page " + page.getPageNumber(), e);
                                    }

                                    // 修复子视图中的零长度段落
                                    try {
                                        LayoutNode child = page.getFirstChild();
                                        while (child != null) {
                                            if (child instanceof ParagraphView) {
                                                ParagraphView paraView = (ParagraphView) child;
                                                long childStart = paraView.getStartOffset();
                                                long childEnd = paraView.getEndOffset();

                                                if (childStart == childEnd) {
                                                    DocumentNode paragraph = ((WPDocument) document).getParagraph(childStart);
                                                    if (paragraph != null && paragraph.getEndOffset() > childStart) {
                                                        paraView.setEndOffset(paragraph.getEndOffset());
                                                        if (debugEnabled) {
                                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: fixed zero-length paragraph in page " + page.getPageNumber() + " at offset " + childStart + ", corrected endOffset from " + childEnd + " to " + paragraph.getEndOffset());
                                                        }
                                                    }
                                                }
                                            }
                                            child = child.getNextSibling();
                                        }
                                    } catch (Exception e) {
                                        Log.w("WPLayouter", "scheduleIncrementalRelayout: error fixing zero-length paragraphs for page " + page.getPageNumber(), e);
                                    }

                                    if (debugEnabled) {
                                        Log.w("WPLayouter", "scheduleIncrementalRelayout: adjusted page " + page.getPageNumber() + " from [" + oldStart + "," + oldEnd + "] to [" + newStart + "," + newEnd + "]");
                                    }
                                }
                                // Offsets moved without new layout, so only the finalization
                                // remains.
                                postQuickFinalization();
                                return;
                            } else {
                                // 尝试原地重排下一页
                                try {
                                    // Rebuilds the next page in place from this page's end, with
                                    // pageCount temporarily set to that page's number so it keeps
                                    // it. Success means its new end meets the following page's
                                    // start, or it is the last page.
                                    PageNode page2 = (PageNode) pages.get(currentIndex);
                                    int page3Index = currentIndex + 1;
                                    PageNode page3 = (page3Index < pages.size()) ? (PageNode) pages.get(page3Index) : null;
                                    long p3Start = (page3 != null) ? page3.getStartOffset() : -1L;

                                    long savedOffset = layoutOffset;
                                    int oldPageV = pageCount;
                                    int newPageV = page2.getPageNumber();
                                    long p2Start0 = page2.getStartOffset();
                                    long p2End0 = page2.getEndOffset();
                                    long rangeStart = Math.min(p2Start0, currentPageEnd);
                                    long rangeEnd = Math.max(p2End0, currentPageEnd);
                                    // Views over both the old and the new range of that page are
                                    // cleared first, and failures there are ignored.
                                    try {
                                        pageContainer.getViewContainer().clearViewsInRange(rangeStart, rangeEnd);
                                    } catch (Throwable ignoreReleaseEx) {
                                    }
                                    page2.prepareRelayout(pageContainer);
                                    layoutOffset = currentPageEnd;
                                    pageCount = newPageV;
                                    layoutPage(page2);
                                    pageCount = oldPageV;
                                    long page2End = page2.getEndOffset();
                                    if (page3 != null && page2End != p3Start) {
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: fast page2 relayout alignment failed, page2=[" + currentPageEnd + ", " + page2End + "] vs page3Start=" + p3Start + " → fallback to full relayout");
                                        }
                                        // On a mismatch, layoutOffset is restored and the tail is
                                        // dropped below, taking the rebuilt page with it.
                                        layoutOffset = savedOffset;
                                    } else {
                                        if (debugEnabled) {
                                            long delta = currentPageEnd - nextPageStart;
                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: ⚡ FAST PAGE2 RELAYOUT - page1 " + (delta < 0 ? ("released " + (-delta)) : ("absorbed " + delta)) + " chars, rebuilt page2 in-place [" + currentPageEnd + ", " + page2End + "], aligned=" + (page3 != null ? ("with page3@" + p3Start) : "tail"));
                                        }
                                        layoutOffset = savedOffset;
                                        postQuickFinalization();
                                        return;
                                    }
                                } catch (Throwable ignoreEx) {
                                    Log.w("WPLayouter", "fast page2 relayout attempt failed: " + ignoreEx.getMessage());
                                }
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "scheduleIncrementalRelayout: large boundary mismatch (" + absDiff + " chars), switching to full relayout");
                                }
                                removeTailPages(currentPageView);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("WPLayouter", "scheduleIncrementalRelayout: error in minimal relayout, falling back to full relayout", e);
                // Any failure in the minimal path drops the tail so the slices rebuild it.
                removeTailPages(currentPageView);
            }
        }
        long maxEndOffset = currentPageView.getEndOffset();
        long documentMaxEndOffset = document.getLength();
        // The last paragraph's end may lie below document.getLength(). When this page already
        // reaches the length, the document end is set to that paragraph end so the slices stop
        // there. Example: length 1000, last paragraph ending at 990 and page end 1000 set the end
        // to 990.
        long actualDocumentEnd = getActualDocumentEnd();
        if (actualDocumentEnd > 0L) {
            if (actualDocumentEnd < documentMaxEndOffset) {
                if (maxEndOffset >= documentMaxEndOffset) {
                    Document doc = document;
                    if (doc instanceof WPDocument) {
                        try {
                            ((WPDocument) doc).setEndOffset(actualDocumentEnd);
                            if (debugEnabled) {
                                Log.d("WPLayouter", "scheduleIncrementalRelayout: section endOffset synced to " + actualDocumentEnd);
                            }
                        } catch (Exception e) {
                            Log.e("WPLayouter", "scheduleIncrementalRelayout: failed to sync section endOffset", e);
                        }
                    }
                    documentMaxEndOffset = actualDocumentEnd;
                }
            } else {
                documentMaxEndOffset = actualDocumentEnd;
            }
        }

        // Slices resume at this page's end with the next page number.
        setNextStartOffset(maxEndOffset);
        setNextPageNumber(currentPageView.getPageNumber() + 1);
        // The slice target end, stored in lastLayoutTime.
        this.lastLayoutTime = documentMaxEndOffset;

        if (debugEnabled) {
            StringBuilder builder = LogMessageBuilder.start("scheduleIncrementalRelayout: nextStartOffset=", ", incrementalMaxEnd=", maxEndOffset)
                    .append(this.lastLayoutTime).append(", nextPageNumber=");
            LogMessageBuilder.appendAndLog(currentPageView.getPageNumber() + 1, "WPLayouter", builder);
        }

        callback = new Runnable() {
            @Override
            public void run() {
                // A reset between posts leaves a queued run of this runnable without effect.
                if (!incrementalInProgress) {
                    if (debugEnabled) {
                        Log.d("WPLayouter", "continueIncrementalRelayout: not in progress, returning");
                    }
                    return;
                }
                long sliceStart = SystemClock.uptimeMillis();
                // 性能诊断
                if (debugEnabled) {
                    int currentPageCount = (pageContainer != null && pageContainer.pages != null) ? pageContainer.pages.size() : -1;
                    app.log.LogHelper.appendAndLog(new StringBuilder("[FLICKER-DIAG] continueIncrementalRelayout: SLICE START, timestamp=")
                            .append(sliceStart).append("ms, currentPages=").append(currentPageCount).append(", builtSoFar=")
                            .append(incrementalBuiltPages).append(", offset="), layoutOffset, "WPLayouter");
                }
                // Each slice builds at most two pages. The 8 ms limit is checked before each page,
                // so a slow page can overrun it.
                int builtThisSlice = 0;
                try {
                    // 每个切片最多构建2页、耗时8ms以内
                    while (layoutOffset < lastLayoutTime && builtThisSlice < 2
                            && SystemClock.uptimeMillis() - sliceStart < 8 && incrementalBuiltPages < 2000) {
                        if (debugEnabled) {
                            Log.d("WPLayouter", "continueIncrementalRelayout: trying to create page at offset " + layoutOffset);
                        }

                        // Finds the section for the offset and its page attributes. With no
                        // section, this slice stops.
                        SectionElement sectionElement = SectionLocator.INSTANCE.findSection(layoutOffset, pageGeometry);
                        if (sectionElement == null) {
                            if (debugEnabled) {
                                Log.w("WPLayouter", "continueIncrementalRelayout: sectionElement is null at offset " + layoutOffset);
                            }
                            break;
                        }

                        PageNode pageView = (PageNode) PoolFactory.createView(
                            pageContainer.getControl(),
                            sectionElement,
                            null,
                            4);

                        if (pageView == null) {
                            if (debugEnabled) {
                                Log.e("WPLayouter", "continueIncrementalRelayout: failed to create PageView");
                            }
                            break;
                        }

                        // The page is added before layoutPage, as in backLayout, because
                        // layoutPage may remove it again.
                        pageContainer.addPage(pageView);

                        int offsetBeforeLayout = (int) layoutOffset;
                        int pageCountBeforeLayout = pageCount;
                        int pageBreakType = layoutPage(pageView);
                        builtThisSlice++;
                        incrementalBuiltPages++;

                        if (debugEnabled) {
                            Log.w("WPLayouter", "========== continueIncrementalRelayout: BUILT NEW PAGE ==========");
                            Log.w("WPLayouter", "continueIncrementalRelayout: built page " + pageView.pageNumber + ", range=[" + pageView.startOffset + "," + pageView.endOffset + "], offset advanced from " + offsetBeforeLayout + " to " + layoutOffset + ", breakType=" + pageBreakType + ", totalBuilt=" + incrementalBuiltPages + ", thread=" + Thread.currentThread().getName());
                            ArrayList currentPages = pageContainer.pages;
                            if (currentPages != null) {
                                Log.w("WPLayouter", "continueIncrementalRelayout: current total pages=" + currentPages.size());
                                for (int i = 0; i < currentPages.size(); i++) {
                                    PageNode p = (PageNode) currentPages.get(i);
                                    if (p != null) {
                                        Log.w("WPLayouter", "  page[" + i + "] pageNum=" + p.pageNumber + ", range=[" + p.startOffset + "," + p.endOffset + "]");
                                    }
                                }
                            }
                            Log.w("WPLayouter", "==========================================================");
                        }

                        // Progress was made, so the loop continues with the next page.
                        boolean offsetAdvanced = layoutOffset > offsetBeforeLayout;
                        if (!pageView.isEmpty() && offsetAdvanced) {
                            continue;
                        }
                        if (debugEnabled) {
                            Log.w("WPLayouter", "continueIncrementalRelayout: page is empty or offset not advanced, breaking. isEmpty=" + pageView.isEmpty() + ", offsetAdvanced=" + offsetAdvanced + ", currentOffset=" + layoutOffset + ", pageNumber=" + pageView.pageNumber);
                        }
                        if (pageView.isEmpty() && !offsetAdvanced) {
                            if (debugEnabled) {
                                Log.w("WPLayouter", "continueIncrementalRelayout: deleting empty page " + pageView.pageNumber);
                            }
                            try {
                                // The page is removed only if layoutPage did not already remove it
                                // and give its number back.
                                if (pageCount > pageCountBeforeLayout) {
                                    pageContainer.removePage(pageView);
                                    pageCount--;
                                }
                                incrementalBuiltPages--;
                            } catch (Exception e) {
                                Log.e("WPLayouter", "continueIncrementalRelayout: error deleting empty page", e);
                            }
                        }
                        if (!offsetAdvanced) {
                            DocumentNode paraCheck = document.getParagraph(layoutOffset);
                            if (paraCheck != null && debugEnabled) {
                                Log.e("WPLayouter", "continueIncrementalRelayout: CRITICAL - offset stuck at " + layoutOffset + ", elem range=" + paraCheck.getStartOffset() + "-" + paraCheck.getEndOffset() + ", elem type=" + (int) paraCheck.getType());
                            }
                        }
                        // No progress. A one-character paragraph is stepped over. A gap is
                        // searched for up to 500 offsets. With no paragraph at all, the run ends
                        // with a refresh.
                        if (layoutOffset <= offsetBeforeLayout) {
                            DocumentNode paraAtThisOffset = document.getParagraph(layoutOffset);
                            if (paraAtThisOffset != null) {
                                if (debugEnabled) {
                                    Log.d("WPLayouter", "continueIncrementalRelayout: paragraph found at offset " + layoutOffset + ", range=" + paraAtThisOffset.getStartOffset() + "-" + paraAtThisOffset.getEndOffset());
                                }
                                long paraLen = paraAtThisOffset.getEndOffset() - paraAtThisOffset.getStartOffset();
                                if (paraLen == 1) {
                                    if (debugEnabled) {
                                        Log.w("WPLayouter", "continueIncrementalRelayout: empty paragraph detected, forcing offset advance");
                                    }
                                    layoutOffset = paraAtThisOffset.getEndOffset();
                                }
                            } else {
                                if (debugEnabled) {
                                    Log.e("WPLayouter", "continueIncrementalRelayout: cannot find paragraph at offset " + layoutOffset);
                                }
                                long searchOffset = layoutOffset + 1;
                                int searchCount = 0;
                                while (searchOffset < lastLayoutTime && searchCount < 500) {
                                    paraAtThisOffset = document.getParagraph(searchOffset);
                                    if (paraAtThisOffset != null) {
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "continueIncrementalRelayout: found next paragraph at offset " + searchOffset + " (skipping from " + layoutOffset + ", searched " + searchCount + " positions)");
                                        }
                                        layoutOffset = searchOffset;
                                        break;
                                    }
                                    searchOffset++;
                                    searchCount++;
                                }

                                if (paraAtThisOffset == null) {
                                    if (debugEnabled) {
                                        Log.e("WPLayouter", "continueIncrementalRelayout: CRITICAL - no paragraph found at offset " + layoutOffset);
                                        Log.e("WPLayouter", "continueIncrementalRelayout: terminating incremental layout and forcing page refresh");
                                    }
                                    refreshListPages("continueIncrementalRelayout");
                                    resetLayoutState();
                                    return;
                                }
                            }
                        }

                        if (layoutOffset > offsetBeforeLayout) {
                            if (debugEnabled) {
                                Log.d("WPLayouter", "continueIncrementalRelayout: offset advanced to " + layoutOffset + ", continuing");
                            }
                        } else {
                            if (debugEnabled) {
                                Log.e("WPLayouter", "continueIncrementalRelayout: CRITICAL - offset still not advanced, terminating to prevent infinite loop");
                            }
                            // Still stuck, so the run is stopped without refreshing the list.
                            resetLayoutState();
                            return;
                        }
                    }
                } catch (Throwable e) {
                    Log.e("WPLayouter", "continueIncrementalRelayout error: " + e.getMessage(), e);
                }

                if (debugEnabled) {
                    StringBuilder builder = new StringBuilder("[FLICKER-DIAG] continueIncrementalRelayout: SLICE END, sliceCost=")
                            .append(SystemClock.uptimeMillis() - sliceStart).append("ms, builtThisSlice=")
                            .append(builtThisSlice).append(", totalPages=");
                    int finalPageCount = (pageContainer != null && pageContainer.pages != null) ? pageContainer.pages.size() : -1;
                    LogMessageBuilder.appendAndLog(finalPageCount, "WPLayouter", builder);
                }

                // Another slice is posted unless the target was reached, 2000 pages were built,
                // this slice built nothing, or the last three pages are all empty.
                boolean reachedEnd = layoutOffset >= lastLayoutTime;
                boolean reachedMaxPages = incrementalBuiltPages >= 2000;
                boolean noProgress = builtThisSlice == 0;
                int consecutiveEmptyPages = 0;
                if (builtThisSlice > 0 && pageContainer.pages != null && pageContainer.pages.size() >= 3) {
                    for (int i = pageContainer.pages.size() - 1; i >= Math.max(0, pageContainer.pages.size() - 3); i--) {
                        PageNode p = pageContainer.pages.get(i);
                        if (p != null && p.isEmpty()) {
                            consecutiveEmptyPages++;
                        } else {
                            break;
                        }
                    }
                }
                boolean tooManyEmptyPages = consecutiveEmptyPages >= 3;

                if (!reachedEnd && !reachedMaxPages && !noProgress && !tooManyEmptyPages) {
                    if (debugEnabled) {
                        Log.d("WPLayouter", "continueIncrementalRelayout: scheduling next slice");
                    }
                    if (handler != null && callback != null) {
                        handler.post(callback);
                    }
                } else {
                    if (debugEnabled) {
                        String reason = reachedEnd ? "reached end" : reachedMaxPages ? "max pages" :
                                       tooManyEmptyPages ? MiscDispatcher.join(consecutiveEmptyPages, "too many empty pages (", ")") : "no progress";
                        Log.w("WPLayouter", "========== continueIncrementalRelayout: LAYOUT COMPLETE ==========");
                        Log.w("WPLayouter", "continueIncrementalRelayout: layout complete, thread=" + Thread.currentThread().getName() + ", totalPages=" + incrementalBuiltPages + ", currentOffset=" + layoutOffset + ", maxEnd=" + lastLayoutTime + ", consecutiveEmptyPages=" + consecutiveEmptyPages + ", reason=" + reason);
                        ArrayList finalPages = pageContainer.pages;
                        if (finalPages != null) {
                            Log.w("WPLayouter", "continueIncrementalRelayout: FINAL page count=" + finalPages.size());
                            for (int i = 0; i < finalPages.size(); i++) {
                                PageNode p = (PageNode) finalPages.get(i);
                                if (p != null) {
                                    Log.w("WPLayouter", LogFormatter.start(i, "  FINAL page[", "] pageNum=")
                                            .append(p.pageNumber).append(", range=[").append(p.startOffset).append(",").append(p.endOffset)
                                            .append("], isEmpty=").append(p.isEmpty()).append(", validLeafs=")
                                            .append(p.getValidLeafCount()).toString());
                                }
                            }
                        }
                        Log.w("WPLayouter", "==================================================================");
                    }

                    // 清理连续的空页
                    if (tooManyEmptyPages) {
                        if (debugEnabled) {
                            Log.w("WPLayouter", "continueIncrementalRelayout: cleaning up empty pages before finalizing");
                        }
                        try {
                            if (pageContainer.pages != null) {
                                // Every empty page in the list is removed, not only the trailing
                                // ones.
                                for (int i = pageContainer.pages.size() - 1; i >= 0; i--) {
                                    PageNode p = pageContainer.pages.get(i);
                                    if (p != null && p.isEmpty()) {
                                        pageContainer.removePage(p);
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "continueIncrementalRelayout: deleted empty page " + p.pageNumber);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("WPLayouter", "continueIncrementalRelayout: error cleaning up empty pages", e);
                        }
                    }
                    refreshListPages("continueIncrementalRelayout");

                    final Word wordCtrl = pageContainer.word;
                    if (wordCtrl instanceof Word) {
                        final APageListView pageListView = wordCtrl.getPageListView();
                        // In print mode, the print view gets keepRefMap set and its segment start
                        // reset to 0.
                        if (pageListView != null && pageListView.isPrintMode()) {
                            final PrintWord printWord = wordCtrl.printWord;
                            if (printWord != null) {
                                printWord.keepRefMap = true;
                                printWord.segmentStartOffset = 0L;
                            }
                        }
                    }

                    // Ends the run: the pending post is removed and the flags are cleared.
                    resetLayoutState();
                }
            }
        };

        // 性能诊断
        if (debugEnabled) {
            int pageCountBeforePost = (pageContainer != null && pageContainer.getPages() != null) ? pageContainer.getPages().size() : -1;
            Log.w("WPLayouter", "[FLICKER-DIAG] scheduleIncrementalRelayout: POSTING first async slice, timestamp=" + SystemClock.uptimeMillis() + "ms, shouldDeleteTailPages=" + shouldDeleteTailPages + ", remainingPages=" + pageCountBeforePost + " ★ Next frame will rebuild pages. Gap between now and first slice = FLICKER WINDOW ★");
        }
        // The first slice is posted here; later slices repost themselves.
        handler.post(callback);
    }

    public final void setNextStartOffset(long v) {
        layoutOffset = v;
    }

    public final void setNextPageNumber(int v) {
        // Page numbers below 1 are raised to 1. Example: 0 becomes 1.
        if (v < 1) {
            v = 1;
        }
        pageCount = v;
    }
}
