package app.layout;

import app.controls.ControlElement;
import app.diag.ErrorLogger;
import app.logs.LogMessageBuilder;
import app.misc.BoundaryProbe;
import app.model.Document;
import app.model.DocumentNode;
import app.model.SectionElement;
import app.model.SectionLocator;
import app.section.SectionDocument;
import app.view.util.MiscDispatcher;
import app.text.StringHelper;
import app.view.LayoutContext;
import app.view.LayoutContext2;
import app.view.LayoutNode;
import app.view.LineStyle;
import com.google.android.spw.edit.wp.LogFormatter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;

import java.util.ArrayList;

/**
 * Lays out a document into page nodes and keeps their offset ranges contiguous: each page starts
 * where the previous one ends.
 */
public final class PageLayouter {

    public final boolean debugEnabled;
    public transient Handler handler;
    public transient Runnable callback;
    /**
     * Holds the end offset that incremental slices lay out up to.
     */
    public transient long lastLayoutTime;
    public transient volatile PageNode currentPage;
    public transient volatile boolean incrementalInProgress;
    public transient int incrementalBuiltPages;
    /**
     * The offset at which the next page starts. layoutPage advances it.
     */
    public long layoutOffset;
    public int pageCount;
    public ControlHolder pageContainer;
    public Document document;
    public LayoutContext layoutCursor;
    public ParagraphView breakPara;
    public DocumentNode currentElement;
    public LayoutContext2 pageGeometry;
    public LineStyle frameState;
    public LayoutResult currentResult;
    public LayoutResult completedPage;
    public LayoutResult pendingResult;
    public int floatingCount;
    public LayoutCache footerView;
    public LayoutCache headPage;
    public boolean hasPendingPage;
    /**
     * Set elsewhere. It is consumed and cleared by the next incremental relayout.
     */
    public volatile boolean crossPageChanged;

    /**
     * Relays out pages starting after currentPageView. It first decides whether to keep the
     * following pages, shift them, rebuild page 2 in place, or remove them. The remaining content
     * is then built in main-thread slices. The call returns early when pageContainer is null.
     */
    public final void scheduleIncrementalRelayout(final PageNode currentPageView) {
        if (pageContainer == null) {
            Log.w("WPLayouter", "scheduleIncrementalRelayout: invalid parameters");
            return;
        }
        final long[] deleteSelection = BoundaryProbe.deleteSelection.get();
        final boolean fromDeleteSelection = (deleteSelection != null && deleteSelection.length == 2);
        if (debugEnabled) {
            StringBuilder builder = new StringBuilder("scheduleIncrementalRelayout: called from thread=")
                    .append(Thread.currentThread().getName()).append(", isInProgress=").append(incrementalInProgress)
                    .append(", currentBuiltPages=");
            StringHelper.appendAndLog(incrementalBuiltPages, "WPLayouter", builder);
        }
        // Calls are deduplicated by start page. A call for the same page, or for a later page
        // while an earlier one is in progress, is dropped because the running pass already covers
        // it. A call for an earlier page cancels the running pass and restarts from there.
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
            resetLayoutState();
        }

        // The break paragraph is cleared so layout does not continue from a break paragraph left
        // by a previous pass.
        if (breakPara != null) {
            if (debugEnabled) {
                Log.d("WPLayouter", "scheduleIncrementalRelayout: clearing breakPara cache before incremental layout");
            }
            breakPara = null;
        }

        if (debugEnabled) {
            Log.d("WPLayouter", "scheduleIncrementalRelayout: starting from page " + currentPageView.getPageNumber());
        }

        // The handler is bound to the main looper, so every slice runs on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // The failure flag is cleared and the start page recorded before any pages are touched.
        // Later duplicate calls compare against this start page.
        layoutFailed = false;
        incrementalInProgress = true;
        this.currentPage = currentPageView;

        final ControlHolder viewContainer = pageContainer;
        if (viewContainer != null) {
            final ControlElement mainControl = viewContainer.getMainControl();
            if (mainControl instanceof Word) {
                final Word wordCtrl = (Word) mainControl;
                final APageListView pageListView = wordCtrl.getPageListView();
                if (pageListView != null) {
                    // The page list view is flagged as laying out before any pages are removed or
                    // rebuilt.
                    pageListView.setLayoutInProgress(true);
                }
            }
        }

        // The built-page counter restarts for each pass, because the 2000-page cap applies per
        // pass.
        final int previousBuiltPages = incrementalBuiltPages;
        incrementalBuiltPages = 0;
        if (debugEnabled && previousBuiltPages != 0) {
            Log.w("WPLayouter", "scheduleIncrementalRelayout: reset incrementalBuiltPages from " + previousBuiltPages + " to 0");
        }

        // 诊断：页内小范围删除
        try {
            long[] deleteRange = BoundaryProbe.getDeleteRange();
            if (deleteRange != null && deleteRange.length == 2) {
                long deleteStart = deleteRange[0];
                long deleteEnd = deleteRange[1];
                long rangeLength = deleteEnd - deleteStart;
                long pageStart = currentPageView.getStartOffset();
                long pageEnd = currentPageView.getEndOffset();
                long currentPageLength = pageEnd - pageStart;
                // This check only logs. It fires when the delete lies wholly inside the current
                // page, covers under 10% of it, and ends more than 10% of the page length before
                // the page end. Example: deleting 50 characters of a 1000-character page gives 5%.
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

            // The code treats page numbers as 1-based, so the current page's number is also the
            // list index of the page after it. This branch is taken when no such page exists.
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
                    // Deleting more than 20% of the current page's length removes the tail pages.
                    // Example: a 300-character delete on a 1000-character page is a ratio of 0.3,
                    // so the tail pages go. On a zero-length page the ratio is treated as 0.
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
                    // Inserts longer than 50 characters remove the tail pages. Shorter inserts
                    // keep them and rely on adjusting the following pages.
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
                        // If the current page does not reach past the next page's start, its
                        // content did not grow into the next page, and the tail pages stay.
                        if (currentPageEnd <= nextPageStart) {
                            if (debugEnabled) {
                                Log.w("WPLayouter", "scheduleIncrementalRelayout: cannot determine delete range, but page content not increased, keeping tail pages");
                            }
                            shouldDeleteTailPages = false;
                        } else {
                            // 统计内容已完全落入当前页的后续页面
                            int absorbedPages = 0;
                            // This counts the run of following pages whose content now ends at or
                            // before the current page's end, meaning the current page has grown to
                            // cover them. A null page or a page that reaches past that end stops
                            // the count.
                            for (int index = nextIndex; index < pageList.size(); index++) {
                                PageNode page = (PageNode) pageList.get(index);
                                if (page == null || page.getEndOffset() > currentPageEnd) {
                                    break;
                                }
                                absorbedPages++;
                            }

                            boolean boundaryAligned = false;
                            // Absorbed pages are dropped only when the boundary lines up: the
                            // first page after them must start exactly at the current page's end,
                            // or no pages may remain after them.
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
                                // The loop always removes at nextIndex because each removal shifts
                                // the later pages down one slot. The page leaves the list even
                                // when deleteView throws.
                                for (int removed = 0; removed < absorbedPages; removed++) {
                                    PageNode absorbed = (PageNode) pageList.get(nextIndex);
                                    if (absorbed == null) {
                                        break;
                                    }
                                    try {
                                        pageContainer.deleteView(absorbed);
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
            // Any failure during the analysis keeps the tail pages. This leaves the decision to
            // the drift check and the minimal-relayout path.
            if (debugEnabled) {
                Log.w("WPLayouter", "scheduleIncrementalRelayout: error analyzing delete range, keeping tail pages", e);
            }
            shouldDeleteTailPages = false;
        }

        // 跨页或 offset drift：非属性编辑时改走全量刷新
        boolean forceByCrossPage = crossPageChanged;
        // The cross-page flag is read once and cleared, so it forces at most one full relayout.
        crossPageChanged = false; // one-shot
        boolean forceByDrift = false;
        try {
            ArrayList pages = pageContainer.getPages();
            int idx = currentPageView.getPageNumber();
            // The same 1-based page number is used as the index of the page that follows the
            // current one.
            if (pages != null && idx < pages.size()) {
                PageNode rearPage = (PageNode) pages.get(idx);
                if (rearPage != null) {
                    long currEnd = currentPageView.getEndOffset();
                    long nextOff = rearPage.getStartOffset();
                    long diff = currEnd - nextOff;
                    long[] ins = BoundaryProbe.insertRange.get();
                    long[] del = BoundaryProbe.getDeleteRange();
                    boolean insDelInfo = (ins != null && ins.length == 2) || (del != null && del.length == 2);
                    long expect = 0;
                    // The insert probe's second element is used as the inserted length, while the
                    // delete probe is read as a [start, end] pair. When both are present, the
                    // insert wins.
                    if (ins != null && ins.length == 2) expect = ins[1];
                    else if (del != null && del.length == 2) expect = -(del[1] - del[0]);
                    // The drift check compares how far page 1's end overshoots page 2's start with
                    // the shift the edit should have caused. An insert expects +length and a
                    // delete expects -(end - start). Example: page 1 ends at 1200 and page 2
                    // starts at 1150, so diff is 50. A 40-character insert gives a delta of 10,
                    // which is tolerated. A 10-character insert gives a delta of 40, which forces
                    // a full relayout. Without any insert or delete probe, drift is never flagged.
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
        // A cross-page change or a drift forces tail removal unless the delete-selection probe
        // holds a pair. In that case the minimal path is kept so the in-place page 2 rebuild can
        // still run.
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

                // On the last page, the quick finish applies only when no document content lies
                // beyond the current page. Otherwise execution continues to the asynchronous build
                // of new pages.
                if (pages == null || currentIndex >= pages.size()) {
                    // 当前页面是最后一页
                    long docMaxOffset = document.getMaxEndOffset();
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
                        // Page 1's end already matching page 2's start ends the work here, unless
                        // an insert began at or after page 2's start. In that case page 2's
                        // content changed even though the boundary did not move, so the tail pages
                        // are removed.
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
                            if (!hasDelete) {
                                if (hasInsert) {
                                    // With only an insert, the following pages are shifted only
                                    // when page 1 grew by exactly the inserted length. Any other
                                    // growth tries the in-place page 2 rebuild instead.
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
                                    // Without a delete or an insert, a mismatch under 10
                                    // characters shifts the following pages. Larger mismatches, or
                                    // cases where the delete-selection probe holds a pair, go to
                                    // the in-place page 2 rebuild.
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
                                // For a delete, a page 1 that now reaches past page 2's start
                                // means the pages overlap. The tail pages are rebuilt rather than
                                // shifted.
                                removeTail = true;
                            } else {
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "scheduleIncrementalRelayout: DELETE operation detected - currentPageEnd=" + currentPageEnd + " <= nextPageStart=" + nextPageStart + ", adjusting subsequent pages forward by " + boundaryDiff);
                                }
                                // A delete that left page 1 ending at or before page 2's start
                                // shifts every following page back by the gap.
                                shouldAdjust = true;
                            }

                            if (removeTail) {
                                removeTailPages(currentPageView);
                            } else if (shouldAdjust) {
                                // Every following page is shifted by how far page 1's end moved.
                                // Example: page 1 now ends at 500 while page 2 starts at 520 after
                                // a 20-character delete, so offsetDelta is -20 and page 2's [520,
                                // 900] becomes [500, 880].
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

                                    // After the shift, a page may never start before the current
                                    // page ends, and its end is never allowed to fall below its
                                    // start. Only the page range is clamped. The child offsets
                                    // below still move by the unclamped delta.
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
                                        // Child views carry their own offsets, so they must be
                                        // shifted too, or they would still point at the old
                                        // positions. A failure here is logged and the page keeps
                                        // its new range anyway.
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

                                                // A paragraph view left with start == end after the
                                                // shift is stretched to the end of the document
                                                // paragraph found at that offset, but only if that
                                                // paragraph ends past the start. This cast requires
                                                // the document to be a SectionDocument; any other
                                                // type throws and is caught below.
                                                if (childStart == childEnd) {
                                                    DocumentNode paragraph = ((SectionDocument) document).getParagraph(childStart);
                                                    if (paragraph != null && paragraph.getEndOffset() > childStart) {
                                                        paraView.setEndOffset(paragraph.getEndOffset());
                                                        if (debugEnabled) {
                                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: fixed zero-length paragraph in page " + page.getPageNumber() + " at offset " + childStart + ", corrected endOffset from " + childEnd + " to " + paragraph.getEndOffset());
                                                        }
                                                    }
                                                }
                                            }
                                            child = child.getNextView();
                                        }
                                    } catch (Exception e) {
                                        Log.w("WPLayouter", "scheduleIncrementalRelayout: error fixing zero-length paragraphs for page " + page.getPageNumber(), e);
                                    }

                                    if (debugEnabled) {
                                        Log.w("WPLayouter", "scheduleIncrementalRelayout: adjusted page " + page.getPageNumber() + " from [" + oldStart + "," + oldEnd + "] to [" + newStart + "," + newEnd + "]");
                                    }
                                }
                                postQuickFinalization();
                                return;
                            } else {
                                // 尝试原地重排下一页
                                try {
                                    PageNode page2 = (PageNode) pages.get(currentIndex);
                                    int page3Index = currentIndex + 1;
                                    // With no page 3, p3Start is -1 and is never compared, because
                                    // the alignment check needs page3 to be non-null.
                                    PageNode page3 = (page3Index < pages.size()) ? (PageNode) pages.get(page3Index) : null;
                                    long p3Start = (page3 != null) ? page3.getStartOffset() : -1L;

                                    long savedOffset = layoutOffset;
                                    int oldPageV = pageCount;
                                    int newPageV = page2.getPageNumber();
                                    long p2Start0 = page2.getStartOffset();
                                    long p2End0 = page2.getEndOffset();
                                    // The released range covers both page 2's old span and page
                                    // 1's new end, so text that moves across the boundary in
                                    // either direction is freed before the relayout.
                                    long rangeStart = Math.min(p2Start0, currentPageEnd);
                                    long rangeEnd = Math.max(p2End0, currentPageEnd);
                                    try {
                                        pageContainer.getViewContainer().releaseRange(rangeStart, rangeEnd);
                                    } catch (Throwable ignoreReleaseEx) {
                                    }
                                    page2.prepareRelayout(pageContainer);
                                    // Page 2 is laid out in place so that it starts exactly at
                                    // page 1's new end. The page counter is set to page 2's number
                                    // for the duration of layoutPage and restored right after it,
                                    // so the rest of this method keeps its own numbering.
                                    // layoutOffset is restored further down on both the success
                                    // and the mismatch branch.
                                    layoutOffset = currentPageEnd;
                                    pageCount = newPageV;
                                    layoutPage(page2);
                                    pageCount = oldPageV;
                                    long page2End = page2.getEndOffset();
                                    // The in-place rebuild counts only when page 2 now ends
                                    // exactly where page 3 starts, or when there is no page 3.
                                    // Example: page 1 ends at 480 and page 3 starts at 900, so
                                    // page 2 must come out as [480, 900]. Otherwise the code falls
                                    // through to removeTailPages.
                                    if (page3 != null && page2End != p3Start) {
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "scheduleIncrementalRelayout: fast page2 relayout alignment failed, page2=[" + currentPageEnd + ", " + page2End + "] vs page3Start=" + p3Start + " → fallback to full relayout");
                                        }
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
                // Any error in the minimal path falls back to rebuilding every page after the
                // current one.
                Log.e("WPLayouter", "scheduleIncrementalRelayout: error in minimal relayout, falling back to full relayout", e);
                removeTailPages(currentPageView);
            }
        }
        long maxEndOffset = currentPageView.getEndOffset();
        long documentMaxEndOffset = document.getMaxEndOffset();
        long actualDocumentEnd = getActualDocumentEnd();
        // A positive actual document end lowers the layout target when it is below the document's
        // max end. The section end is written back only if the current page already reached that
        // max end. A non-positive actual end leaves the max end unchanged.
        if (actualDocumentEnd > 0L) {
            if (actualDocumentEnd < documentMaxEndOffset) {
                if (maxEndOffset >= documentMaxEndOffset) {
                    Document doc = document;
                    if (doc instanceof SectionDocument) {
                        try {
                            ((SectionDocument) doc).setEndOffset(actualDocumentEnd);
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

        // New pages start right where the current page ends and are numbered from the current page
        // plus one.
        setNextStartOffset(maxEndOffset);
        setNextPageNumber(currentPageView.getPageNumber() + 1);
        // lastLayoutTime holds the end offset that the slices lay out up to, not a time.
        this.lastLayoutTime = documentMaxEndOffset;

        if (debugEnabled) {
            StringBuilder builder = LogMessageBuilder.start("scheduleIncrementalRelayout: nextStartOffset=", ", incrementalMaxEnd=", maxEndOffset)
                    .append(this.lastLayoutTime).append(", nextPageNumber=");
            LogMessageBuilder.appendAndLog(currentPageView.getPageNumber() + 1, "WPLayouter", builder);
        }

        callback = new Runnable() {
            @Override
            public void run() {
                // A slice that runs after incrementalInProgress has been cleared does nothing.
                // This is how a cancelled pass stops its already-posted callbacks.
                if (!incrementalInProgress) {
                    if (debugEnabled) {
                        Log.d("WPLayouter", "continueIncrementalRelayout: not in progress, returning");
                    }
                    return;
                }
                long sliceStart = SystemClock.uptimeMillis();
                // 性能诊断
                if (debugEnabled) {
                    int currentPageCount = (pageContainer != null && pageContainer.pageList != null) ? pageContainer.pageList.size() : -1;
                    ErrorLogger.appendAndLog(new StringBuilder("[FLICKER-DIAG] continueIncrementalRelayout: SLICE START, timestamp=")
                            .append(sliceStart).append("ms, currentPages=").append(currentPageCount).append(", builtSoFar=")
                            .append(incrementalBuiltPages).append(", offset="), layoutOffset, "WPLayouter");
                }
                // Each slice builds at most 2 pages and stops after 8 ms, keeping main-thread work
                // short. The 2000-page total cap bounds the whole pass.
                int builtThisSlice = 0;
                try {
                    // 每个切片最多构建2页、耗时8ms以内
                    while (layoutOffset < lastLayoutTime && builtThisSlice < 2
                            && SystemClock.uptimeMillis() - sliceStart < 8 && incrementalBuiltPages < 2000) {
                        if (debugEnabled) {
                            Log.d("WPLayouter", "continueIncrementalRelayout: trying to create page at offset " + layoutOffset);
                        }

                        SectionElement sectionElement = SectionLocator.INSTANCE.findSection(layoutOffset, pageGeometry);
                        if (sectionElement == null) {
                            if (debugEnabled) {
                                Log.w("WPLayouter", "continueIncrementalRelayout: sectionElement is null at offset " + layoutOffset);
                            }
                            break;
                        }

                        PageNode pageView = (PageNode) ViewFactory.createView(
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

                        pageContainer.addView(pageView);

                        int offsetBeforeLayout = (int) layoutOffset;
                        int pageBreakType = layoutPage(pageView);
                        builtThisSlice++;
                        incrementalBuiltPages++;

                        if (debugEnabled) {
                            Log.w("WPLayouter", "========== continueIncrementalRelayout: BUILT NEW PAGE ==========");
                            Log.w("WPLayouter", "continueIncrementalRelayout: built page " + pageView.pageNum + ", range=[" + pageView.startOffset + "," + pageView.endOffset + "], offset advanced from " + offsetBeforeLayout + " to " + layoutOffset + ", breakType=" + pageBreakType + ", totalBuilt=" + incrementalBuiltPages + ", thread=" + Thread.currentThread().getName());
                            ArrayList currentPages = pageContainer.pageList;
                            if (currentPages != null) {
                                Log.w("WPLayouter", "continueIncrementalRelayout: current total pages=" + currentPages.size());
                                for (int i = 0; i < currentPages.size(); i++) {
                                    PageNode p = (PageNode) currentPages.get(i);
                                    if (p != null) {
                                        Log.w("WPLayouter", "  page[" + i + "] pageNum=" + p.pageNum + ", range=[" + p.startOffset + "," + p.endOffset + "]");
                                    }
                                }
                            }
                            Log.w("WPLayouter", "==========================================================");
                        }

                        // A page that has content and moved the offset forward is the normal case.
                        // Everything below handles an empty page or a stalled offset.
                        boolean offsetAdvanced = layoutOffset > offsetBeforeLayout;
                        if (!pageView.isEmpty() && offsetAdvanced) {
                            continue;
                        }
                        if (debugEnabled) {
                            Log.w("WPLayouter", "continueIncrementalRelayout: page is empty or offset not advanced, breaking. isEmpty=" + pageView.isEmpty() + ", offsetAdvanced=" + offsetAdvanced + ", currentOffset=" + layoutOffset + ", pageNumber=" + pageView.pageNum);
                        }
                        // A new page is removed again only when it is both empty and made no
                        // progress. The built counters are rolled back along with it.
                        if (pageView.isEmpty() && !offsetAdvanced) {
                            if (debugEnabled) {
                                Log.w("WPLayouter", "continueIncrementalRelayout: deleting empty page " + pageView.pageNum);
                            }
                            try {
                                pageContainer.deleteView(pageView);
                                pageCount--;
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
                        if (layoutOffset <= offsetBeforeLayout) {
                            DocumentNode paraAtThisOffset = document.getParagraph(layoutOffset);
                            if (paraAtThisOffset != null) {
                                if (debugEnabled) {
                                    Log.d("WPLayouter", "continueIncrementalRelayout: paragraph found at offset " + layoutOffset + ", range=" + paraAtThisOffset.getStartOffset() + "-" + paraAtThisOffset.getEndOffset());
                                }
                                long paraLen = paraAtThisOffset.getEndOffset() - paraAtThisOffset.getStartOffset();
                                // A stalled offset at a one-character paragraph is taken as an
                                // empty paragraph and is skipped by jumping to its end.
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
                                // With no paragraph at the stalled offset, the code scans forward
                                // at most 500 positions, staying below the layout end. If nothing
                                // is found, the pages are refreshed and the pass ends.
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
                            // If the offset still has not moved after these recoveries, the pass
                            // ends. Otherwise the loop would build pages at the same offset
                            // forever.
                            if (debugEnabled) {
                                Log.e("WPLayouter", "continueIncrementalRelayout: CRITICAL - offset still not advanced, terminating to prevent infinite loop");
                            }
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
                    int finalPageCount = (pageContainer != null && pageContainer.pageList != null) ? pageContainer.pageList.size() : -1;
                    LogMessageBuilder.appendAndLog(finalPageCount, "WPLayouter", builder);
                }

                boolean reachedEnd = layoutOffset >= lastLayoutTime;
                boolean reachedMaxPages = incrementalBuiltPages >= 2000;
                boolean noProgress = builtThisSlice == 0;
                int consecutiveEmptyPages = 0;
                // Trailing empty pages are counted only when this slice built something and at
                // least 3 pages exist. At most the last 3 pages are checked, and the count stops
                // at the first page that is not empty.
                if (builtThisSlice > 0 && pageContainer.pageList != null && pageContainer.pageList.size() >= 3) {
                    for (int i = pageContainer.pageList.size() - 1; i >= Math.max(0, pageContainer.pageList.size() - 3); i--) {
                        PageNode p = (PageNode) pageContainer.pageList.get(i);
                        if (p != null && p.isEmpty()) {
                            consecutiveEmptyPages++;
                        } else {
                            break;
                        }
                    }
                }
                boolean tooManyEmptyPages = consecutiveEmptyPages >= 3;

                // Another slice is posted only while the end is not reached, the cap is not hit,
                // this slice built a page, and fewer than 3 trailing pages are empty. Any of these
                // conditions finishes the pass.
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
                        ArrayList finalPages = pageContainer.pageList;
                        if (finalPages != null) {
                            Log.w("WPLayouter", "continueIncrementalRelayout: FINAL page count=" + finalPages.size());
                            for (int i = 0; i < finalPages.size(); i++) {
                                PageNode p = (PageNode) finalPages.get(i);
                                if (p != null) {
                                    Log.w("WPLayouter", LogFormatter.start(i, "  FINAL page[", "] pageNum=")
                                            .append(p.pageNum).append(", range=[").append(p.startOffset).append(",").append(p.endOffset)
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
                            if (pageContainer.pageList != null) {
                                // Every empty page in the list is removed, not only the trailing
                                // ones. The walk runs from the end so that removals do not shift
                                // pages not yet visited.
                                for (int i = pageContainer.pageList.size() - 1; i >= 0; i--) {
                                    PageNode p = (PageNode) pageContainer.pageList.get(i);
                                    if (p != null && p.isEmpty()) {
                                        pageContainer.deleteView(p);
                                        if (debugEnabled) {
                                            Log.w("WPLayouter", "continueIncrementalRelayout: deleted empty page " + p.pageNum);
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
                        // In print mode, finishing a pass makes the print word keep its reference
                        // map and restart its segment offset at 0.
                        if (pageListView != null && pageListView.isPrintMode()) {
                            final PrintWord printWord = wordCtrl.printWord;
                            if (printWord != null) {
                                printWord.keepRefMap = true;
                                printWord.segmentStartOffset = 0L;
                            }
                        }
                    }

                    // The state is reset last, after the pages are refreshed, so the in-progress
                    // flag stays set until finalization is done.
                    resetLayoutState();
                }
            }
        };

        // 性能诊断
        if (debugEnabled) {
            int pageCountBeforePost = (pageContainer != null && pageContainer.getPages() != null) ? pageContainer.getPages().size() : -1;
            Log.w("WPLayouter", "[FLICKER-DIAG] scheduleIncrementalRelayout: POSTING first async slice, timestamp=" + SystemClock.uptimeMillis() + "ms, shouldDeleteTailPages=" + shouldDeleteTailPages + ", remainingPages=" + pageCountBeforePost + " ★ Next frame will rebuild pages. Gap between now and first slice = FLICKER WINDOW ★");
        }
        // The first slice is posted rather than run inline, so this call returns before any new
        // page is built.
        handler.post(callback);
    }
    public transient boolean layoutFailed;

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
