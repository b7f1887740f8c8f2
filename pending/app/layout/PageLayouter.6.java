package app.layout;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import app.misc.BoundaryProbe;
import app.model.Attribute2;
import app.model.Document;
import app.model.DocumentNode;
import app.view.CharAttributes;
import app.view.LayoutNode;
import app.view.RangeNode;
import app.view.ViewContainer;

/**
 * Page layout coordinator for WPLayouter.
 */
public final class PageLayouter {
    private static final String TAG = "WPLayouter";
    public final boolean debugEnabled;

    // ====================================================================
    // Dependencies
    // ====================================================================

    /** Document being laid out. */
    public Document document;

    /** Container for pages. */
    public DocumentView pageContainer;

    public TableLayout cursorA;

    // ====================================================================
    // Layout State
    // ====================================================================

    public long layoutOffset;

    public int pageCount;

    // ====================================================================
    // Transient State (not serialized)
    // ====================================================================

    public transient Handler handler;
    public transient DeferredTask callback;

    public transient long lastLayoutTime;
    public transient int incrementalLayoutTriggers;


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

            int startIndex = pages.indexOf(startPage);
            if (startIndex < 0) {
                return;
            }

            if (debugEnabled) {
                Log.w(TAG, "[FLICKER-DIAG] ========== safeRemoveTailPages: START ========== timestamp="
                        + deleteStartTime + "ms");
                Log.w(TAG, "safeRemoveTailPages: startPage=" + startPage.pageNum
                      + ", range=[" + startPage.startOffset + "," + startPage.endOffset + "]");
                Log.w(TAG, "safeRemoveTailPages: total pages before deletion=" + pages.size());
                for (int d = startIndex + 1; d < pages.size(); d++) {
                    PageNode pageToDeleteDiag = pages.get(d);
                    if (pageToDeleteDiag != null) {
                        Log.w(TAG, "safeRemoveTailPages: will delete page[" + d + "] pageNum="
                              + pageToDeleteDiag.pageNum + ", range=[" + pageToDeleteDiag.startOffset + ","
                              + pageToDeleteDiag.endOffset + "]");
                    }
                }
            }

            // The kept page's end is the lowest offset whose views may be cleared, so views still
            // shown on startPage are never removed.
            long clearRangeStart = startPage.endOffset;
            // These sentinels stay in place when every removed entry is null, and then the check
            // at the range test below fails and no views are cleared.
            long clearRangeEnd = Long.MIN_VALUE;
            long clearRangeStartTemp = Long.MAX_VALUE;
            int removedCount = 0;
            // The loop walks from the tail back so that each remove(i) shifts no entry not yet
            // visited. Null entries are still dropped from the list but are not counted or passed
            // to removePage.
            for (int i = pages.size() - 1; i > startIndex; i--) {
                RangeNode pageToDelete = pages.get(i);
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

            // This holds only when at least one removed page had a non-empty span.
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

                // The clamp can leave nothing to clear. For example, removed pages spanning 1000
                // to 1200 after a kept page ending at 1200 give an empty range.
                if (clearRangeStart < clearRangeEnd) {
                    // A failure here is only logged. The pages are already gone from the list and
                    // are not restored.
                    try {
                        ViewContainer viewCollection = pageContainer.viewContainer;
                        if (viewCollection != null) {
                            int clearedCount = viewCollection.clearViews(clearRangeStart, clearRangeEnd);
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
            // The delete range is read once, before the walk. It is honoured only when it holds
            // exactly a start and an end.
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
            // The walk goes page, then paragraph, then line, then leaf. Nodes of any other type at
            // each level are passed over without descending into them. A null startPage or
            // savedAttributes ends up in the catch at the bottom.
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
                                        // The range is half-open and only the leaf's start is
                                        // tested. With range [100,120), a leaf starting at 100 is
                                        // skipped, while leaves starting at 120 or at 95 are
                                        // saved.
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
                                        // The sibling is advanced here because continue bypasses
                                        // the advance at the end of the loop body.
                                        leafChild = leaf.getNextSibling();
                                        continue;
                                    }

                                    CharAttributes view_editAttr = leaf.editAttributes;

                                    // Save if has edit attributes from View layer
                                    // OR has Model attributes (formatting that was created without View Edit flags)
                                    if (view_editAttr != null) {
                                        boolean hasEditAttr = hasEditAttributes(view_editAttr);

                                        // Fall back to the Model attributes when the View has no edit flags
                                        if (!hasEditAttr) {
                                            DocumentNode modelLeaf = leaf.model;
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

                                            DocumentNode model_leaf = leaf.model;
                                            if (model_leaf != null) {
                                                long modelOffset = model_leaf.getOffset();
                                                long viewOffset = globalOffset;

                                                if (model_leaf.getAttribute() != null) {
                                                    applyModelAttributes(finalAttributes, model_leaf.getAttribute());
                                                }
                                                if (debugEnabled && viewOffset != modelOffset) {
                                                    Log.w(TAG, "saveEditAttributesFromPage: ★ OFFSET MISMATCH ★ LeafView offset=" + viewOffset + ", Model offset=" + modelOffset + ", using Model offset");
                                                }
                                                // The entry is keyed by the model offset when a
                                                // model exists and by the view offset otherwise. Two
                                                // leaves resolving to the same offset, or a key the
                                                // caller already had, leave only the last value put.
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

}
