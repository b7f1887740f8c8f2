package app.layout;

import android.util.Log;

import com.google.android.spw.system.ReaderControl;

import app.media.DispatchHandler;
import core.LogMessageBuilder;
import app.dispatch6.MultiCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lays out a page's header, footer, footnote and endnote blocks. It mutates the shared
 * pageGeometry: topMargin and bottomMargin are grown to make room, and fontScale is swapped
 * temporarily.
 */
public final class PageLayouter {

    public int pageCount;

    public model.Document document;
    public transient long lastLayoutTime;
    public view.LayoutContext layoutCursor;
    public view.LayoutContext2 pageGeometry;

    public view.LineStyle frameState;
    public ControlHolder pageContainer;

    /**
     * Holds LeafView entries; their offsets' top four bits tell which story they belong to.
     */
    public final ArrayList floatingFrames;

    public TableLayout completedPage;


    /**
     * Gates the header diagnostic logging only; layout results do not depend on it.
     */
    public final boolean debugEnabled;

    public ParagraphView breakPara;
    public long layoutOffset;
    /**
     * Header built once on the first non-title page and reused for every later page.
     */
    public LayoutCache headPage;
    /**
     * Header for a distinct first page, rebuilt each time page 1 is laid out.
     */
    public LayoutCache firstPageHeaderView;
    public LayoutCache footerView;
    public boolean hasPendingPage;

    // Notes referenced anywhere in the document, placed above the page's footnote area
    public final void layoutFootnotesBottom(PageNode node) {
        // Only wp.Document carries note references, so other documents get no endnote block.
        if (!(document instanceof wp.Document)) return;
        wp.Document footnoteDoc = (wp.Document) document;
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
            // Only references inside [0, document length) count. Endnotes do not depend on the
            // page's offset range.
            if (refPos >= 0 && refPos < docLen) {
                // A reference id that appears twice yields two entries here, and the matching note
                // is then laid out twice.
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

            // Endnotes are looked up in elementLists[4] and footnotes in elementLists[3]. The
            // search is linear per id and takes the first element whose noteId matches.
            model.ElementList elems = footnoteDoc.elementLists[4];
            if (elems != null) {
                for (int i = 0; i < elems.size; i++) {
                    model.DocumentNode elem = elems.getElement(i);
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
        // The container is created from the first note but holds the paragraphs of every note
        // found.
        LayoutCache footTable = (LayoutCache) PoolFactory.createView(pageContainer.getControl(), firstFn, null, 12);
        if (footTable == null) return;
        footTable.owner = pageContainer;

        float oldFontScale = pageGeometry.fontScale;
        // Overrides the shared font scale while notes are laid out. It is restored after the loop,
        // which every break inside the loop reaches.
        pageGeometry.fontScale = -1.0f;

        int footW = pageGeometry.pageWidth - pageGeometry.leftMargin - pageGeometry.rightMargin;
        int footH = pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin;
        // The notes may use at most half of the body height. The budget is only checked before
        // each paragraph, so the last one can overrun it. Example: pageHeight 1000 with top and
        // bottom margins of 100 gives footH 800 and a budget of 400.
        int footY = footH / 2;

        byte firstFlag = 1;
        int totalHeight = 0;

        Iterator fnIt = footnoteNodes.iterator();
        while (true) {
            if (!fnIt.hasNext()) break;
            wp.NoteElement fn = (wp.NoteElement) fnIt.next();
            long fnPos = fn.start;
            long fnEnd = fn.end;

            while (footY > 0 && fnPos < fnEnd) {
                model.DocumentNode paraElem = document.getParagraph(fnPos);
                if (paraElem == null) break;

                ParagraphView para;
                model.AttributeSet attrVal = paraElem.getAttribute();
                // attribute 4107 marks a paragraph that belongs to a table
                boolean attrRes = model.AttributeUtil.hasAttribute(attrVal, (short) 4107);

                if (attrRes) {
                    // A table paragraph is replaced by its whole table element. endOffset then
                    // comes from the table, so the next position skips past the table.
                    paraElem = footnoteDoc.getTableElement(fnPos);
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
                    // frameState is shared across calls, so it is reset before this paragraph's
                    // attributes are applied.
                    completedPage.reset();
                    model.AttributeUtil.applyParagraphAttributes(pageContainer.getControl(), frameState, paraElem.getAttribute());
                    office.layout.LayoutHelper.breakLines(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, para, fnPos, footW, footY, firstFlag);
                }

                int paraH = para.getLayoutSpan((byte) 1);
                // A paragraph with no lines had no room left. It is removed and its height is not
                // counted, and this note stops while later notes are still tried.
                if (para.firstChild == null) {
                    footTable.removeChild(para);
                    break;
                }

                totalHeight += paraH;
                contentHeight += paraH;
                // The next paragraph starts where this one ended, and the remaining budget shrinks
                // by its height.
                fnPos = para.endOffset;
                footY -= paraH;
                // Clears bit 0, so the flag goes from 1 to 0 after the first paragraph that yields
                // lines and stays 0 for every later paragraph and note.
                firstFlag = (byte) ((firstFlag | 1) ^ 1);
            }
        }

        pageGeometry.fontScale = oldFontScale;
        // With no laid-out content the container is discarded and endnoteView is left as it was.
        if (contentHeight <= 0) return;

        // Gap between body and notes, e.g. 16 pixels when pixelScale is 2.0.
        int sepGap = (int) (8.0f * display.Constants.pixelScale);

        int footerOrigin;
        // If the footnote block was already placed on this node, the endnote block stacks 4 scaled
        // pixels above it. For that, layoutFootnotesTop must run before this method. Otherwise the
        // block sits against the bottom margin.
        view.AbstractView legacyFooter = node.footnoteView;
        if (legacyFooter != null) {
            footerOrigin = legacyFooter.y - (int) (4.0f * display.Constants.pixelScale);
        } else {
            footerOrigin = pageGeometry.pageHeight - pageGeometry.bottomMargin;
        }

        // Example: footerOrigin 900, totalHeight 120 and sepGap 8 give finalY 772. The block is
        // placed at y 780, so its bottom lands exactly on 900.
        int finalY = footerOrigin - (totalHeight + sepGap);

        // never overlap the body text already laid out on the page
        int bottomBound = pageGeometry.topMargin;
        view.LayoutNode curLine = node.firstChild;
        while (curLine != null) {
            // Tracks the lowest bottom edge among the page's children, starting from the top
            // margin.
            int lineY = curLine.getY() + curLine.getHeight();
            if (lineY > bottomBound) bottomBound = lineY;
            curLine = curLine.getNextView();
        }
        // The block is pushed down below the lowest body line rather than shrunk, so when the body
        // is tall it can extend past footerOrigin.
        if (finalY < bottomBound) finalY = bottomBound;

        footTable.x = pageGeometry.leftMargin;
        footTable.y = finalY + sepGap;
        footTable.width = footW;
        footTable.height = totalHeight;
        node.endnoteView = footTable;
    }

    // Notes referenced within the page's offset range, placed at the bottom of the page
    public final void layoutFootnotesTop(PageNode node) {
        // Only wp.Document carries note references, so other documents get no footnote block.
        if (!(document instanceof wp.Document)) return;
        wp.Document footnoteDoc = (wp.Document) document;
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
            // The page range is half-open: a reference exactly at endOffset belongs to the next
            // page.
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

            model.ElementList elems = footnoteDoc.elementLists[3];
            if (elems != null) {
                for (int i = 0; i < elems.size; i++) {
                    model.DocumentNode elem = elems.getElement(i);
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
        // Footnotes get a third of the body height rather than half, e.g. 266 for an 800-pixel
        // body.
        int footY = footH / 3;

        byte firstFlag = 1;
        int totalHeight = 0;

        Iterator fnIt = footnoteNodes.iterator();
        while (true) {
            if (!fnIt.hasNext()) break;
            wp.NoteElement fn = (wp.NoteElement) fnIt.next();
            long fnPos = fn.start;
            long fnEnd = fn.end;

            while (footY > 0 && fnPos < fnEnd) {
                model.DocumentNode paraElem = document.getParagraph(fnPos);
                if (paraElem == null) break;

                ParagraphView para;
                model.AttributeSet attrVal = paraElem.getAttribute();
                // attribute 4107 marks a paragraph that belongs to a table
                boolean attrRes = model.AttributeUtil.hasAttribute(attrVal, (short) 4107);

                if (attrRes) {
                    paraElem = footnoteDoc.getTableElement(fnPos);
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

                int paraH = para.getLayoutSpan((byte) 1);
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
        // With no laid-out content the container is discarded and footnoteView is left as it was.
        if (contentHeight <= 0) return;

        int sepGap = (int) (display.Constants.pixelScale * 8.0f);

        int footerOrigin = pageGeometry.pageHeight - pageGeometry.bottomMargin;
        int initialY = footerOrigin - (totalHeight + sepGap);

        // never overlap the body text already laid out on the page
        int bottomBound = pageGeometry.topMargin;
        view.LayoutNode curLine = node.firstChild;
        while (curLine != null) {
            int lineY = curLine.getY() + curLine.getHeight();
            if (lineY > bottomBound) bottomBound = lineY;
            curLine = curLine.getNextView();
        }
        if (initialY < bottomBound) initialY = bottomBound;

        footTable.x = pageGeometry.leftMargin;
        footTable.y = initialY + sepGap;
        footTable.width = footW;
        footTable.height = totalHeight;
        node.footnoteView = footTable;
    }

    public final LayoutCache createHeaderFooter(PageNode node, boolean isHeader, byte subtype, boolean forLegacy) {
        model.Document doc = document;

        // header and footer content each live in their own high offset range
        long docTypeFlag = isHeader ? 1152921504606846976L : 2305843009213693952L;
        model.DocumentNode hfElem = doc.getHeaderFooter(docTypeFlag, subtype);
        if (hfElem == null) return null;

        long startPos = hfElem.getStartOffset();

        float savedFontScale = pageGeometry.fontScale;
        // Saved value is put back just before the container is returned.
        pageGeometry.fontScale = -1.0f;

        LayoutCache container = (LayoutCache) PoolFactory.createView(pageContainer.getControl(), hfElem, null, 12);
        if (container == null) return null;

        container.owner = pageContainer;

        int origLeft = pageGeometry.leftMargin;
        int origTop = pageGeometry.headerMargin;
        container.x = origLeft;
        container.y = origTop;

        long endPos = hfElem.getEndOffset();
        int lineW = pageGeometry.pageWidth - pageGeometry.leftMargin - pageGeometry.rightMargin;
        // Header or footer content may use half of the body height less 100. Example: pageHeight
        // 1000 with top and bottom margins of 100 gives (800 - 100) / 2 = 350.
        int lineH = (pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin - 100) / 2;

        model.DocumentNode paraElem = doc.getParagraph(startPos);
        if (paraElem == null) {
            Log.w("WPLayouter", "createTitleParagraph: paraElem is null at offset " + startPos);
            return null;
        }

        ParagraphView titlePara;
        model.AttributeSet attrVal = paraElem.getAttribute();
        boolean attrRes = model.AttributeUtil.hasAttribute(attrVal, (short) 4107);

        if (attrRes) {
            paraElem = ((wp.Document) doc).getTableElement(startPos);
            titlePara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 9);
        } else {
            titlePara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 5);
        }
        if (titlePara == null) return null;

        container.appendChild(titlePara);
        titlePara.startOffset = startPos;
        titlePara.endOffset = paraElem.getEndOffset();

        int breakCode = 0;
        byte firstFlag = 1;
        boolean isFirst = true;
        int totalHeight = 0;
        boolean debug = debugEnabled;

        while (true) {
            // Checked before the first paragraph too, so a non-positive budget or an empty range
            // returns an empty container.
            if (lineH <= 0 || startPos >= endPos) break;
            if (breakCode == 1) break;

            titlePara.x = 0;
            titlePara.y = totalHeight;

            if (titlePara.getType() == 9) {
                breakCode = completedPage.layoutTable(pageContainer.getControl(), document, pageContainer, layoutCursor, pageGeometry, frameState, (TableView) titlePara, startPos, 0, totalHeight, lineW, lineH, firstFlag, (breakPara != null));
            } else {
                completedPage.reset();
                ReaderControl ctrl = pageContainer.getControl();
                view.LineStyle attr = frameState;
                model.AttributeSet elemAttr = paraElem.getAttribute();
                model.AttributeUtil.applyParagraphAttributes(ctrl, attr, elemAttr);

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
                    support.ErrorLogger.logWithSuffix(sb, "]", "WPLayouter");
                }

                breakCode = office.layout.LayoutHelper.breakLines(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, titlePara, startPos, lineW, lineH, firstFlag);

                if (debug && isHeader) {
                    StringBuilder sb2 = new StringBuilder("[HEADER-DIAG] layoutHFParagraph: after layoutPara breakType=");
                    sb2.append(breakCode);
                    sb2.append(", paraSize=");
                    sb2.append(titlePara.width);
                    sb2.append("x");
                    sb2.append(titlePara.getLayoutSpan((byte) 1));
                    sb2.append(", paraXY=(");
                    sb2.append(titlePara.x);
                    sb2.append(",");
                    sb2.append(titlePara.y);
                    sb2.append("), paraEndOffset=");
                    MultiCallback.logAppended(sb2, titlePara.endOffset, "WPLayouter");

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
                        lineSb.append(lineNode.getLayoutSpan((byte) 1));
                        lineSb.append(", offset=[");
                        lineSb.append(lineNode.getStartOffset());
                        lineSb.append(",");
                        lineSb.append(lineNode.getEndOffset());
                        lineSb.append("]");
                        Log.d("WPLayouter", lineSb.toString());

                        view.LayoutNode leafNode = lineNode.getChildView();
                        int leafIdx = 0;
                        while (leafNode != null) {
                            String leafText = "";
                            String fontInfo = "";
                            if (leafNode instanceof LeafView) {
                                LeafView leaf = (LeafView) leafNode;
                                leafText = leaf.getText();
                                if (leafText != null && leafText.length() > 20)
                                    leafText = leafText.substring(0, 20) + "...";
                                view.CharAttributes attrs = leaf.charAttributes;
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
                            leafNode = leafNode.getNextView();
                            leafIdx++;
                        }
                        lineNode = lineNode.getNextView();
                        lineIdx++;
                    }
                }
            }

            int paraH = titlePara.getLayoutSpan((byte) 1);
            // The first paragraph is kept even if it produced no lines, so the container always
            // has a child. An empty later paragraph is dropped and ends the loop.
            if (!isFirst && titlePara.firstChild == null) {
                container.removeChild(titlePara);
                break;
            }

            totalHeight += paraH;
            // Same as subtracting paraH from the remaining height budget.
            lineH += paraH * -1;
            startPos = titlePara.endOffset;

            // Floating objects are gathered after each paragraph, while its lines are present.
            collectFloatingObjects(node, titlePara, forLegacy);

            if (lineH <= 0 || startPos >= endPos) break;
            // breakCode 1 from layout ends the header or footer even if text remains.
            if (breakCode == 1) break;

            paraElem = doc.getParagraph(startPos);
            if (paraElem == null) {
                Log.w("WPLayouter", "createTitleParagraph: paraElem is null at offset " + startPos + ", stopping title creation");
                break;
            }

            attrVal = paraElem.getAttribute();
            attrRes = model.AttributeUtil.hasAttribute(attrVal, (short) 4107);
            if (attrRes) {
                paraElem = ((wp.Document) doc).getTableElement(startPos);
                titlePara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 9);
            } else {
                titlePara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), paraElem, null, 5);
            }
            // Failing to create any later view abandons the whole header or footer: null is
            // returned, not the partial container.
            if (titlePara == null) return null;

            titlePara.startOffset = startPos;
            container.appendChild(titlePara);

            firstFlag = (byte) ((firstFlag | 1) ^ 1);
            isFirst = false;
        }

        container.width = lineW;
        container.height = totalHeight;

        if (!isHeader) {
            // A footer's position depends on its height, so it is set only after layout. Example:
            // pageHeight 1000, height 40 and footerMargin 30 put the top at y 930.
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
            DispatchHandler.logIntMessage(breakCode, "WPLayouter", sb);
        }

        pageGeometry.fontScale = savedFontScale;
        return container;
    }

    public final void layoutHeaderAndFooter(PageNode node) {
        int savedTopMargin = 0;

        // the first page gets its own header when the document asks for a distinct title page
        boolean needsNewHeader = false;
        // Only page 1 of a document flagged titlePage uses subtype 0. That header is rebuilt on
        // every call and never cached, while headPage (subtype 1) is built once and reused.
        if (node.pageNumber == 1) {
            model.Document doc = document;
            if (doc instanceof wp.Document) {
                wp.Document headerDoc = (wp.Document) doc;
                if (headerDoc.titlePage) {
                    needsNewHeader = true;
                }
            }
        }

        ArrayList frames = floatingFrames;
        boolean debug = debugEnabled;

        if (needsNewHeader) {
            firstPageHeaderView = createHeaderFooter(node, true, (byte) 0, false);
            if (firstPageHeaderView != null) {
                int savedMargin = pageGeometry.headerMargin;
                int savedHeight = firstPageHeaderView.getLayoutSpan((byte) 1);
                // savedTopMargin and savedHeight feed only the diagnostic log.
                savedTopMargin = pageGeometry.topMargin;
                int adjusted = savedMargin + savedHeight;
                // The assignment inside the condition always runs, so topMargin grows by
                // headerMargin whether or not the header is taller. It is then raised to the
                // header's bottom edge only if that edge is lower but still on the page. With
                // topMargin 72, headerMargin 36 and a header height of 50, topMargin becomes 108
                // and stays there. With a header height of 100 it becomes 136.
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
                    DispatchHandler.logIntMessage(pageGeometry.topMargin, "WPLayouter", sb);
                }
                firstPageHeaderView.parentView = node;
            }
            node.headerView = firstPageHeaderView;
        } else if (headPage == null) {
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
                    DispatchHandler.logIntMessage(headPage.height, "WPLayouter", sb);
                }
                headPage.parentView = node;
            }
            node.headerView = headPage;
        } else {
            // Same margin rule as in the first-build branch, applied to the cached header's height
            // each time a later page is laid out.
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
                LeafView inline = (LeafView) it.next();
                // Keeps only the top four bits. Header frames carry 0x1 there (1L << 60) and
                // footer frames carry 0x2 (2L << 60), matching the ranges chosen in
                // createHeaderFooter.
                long mask = inline.startOffset & 0xf000000000000000L;
                // A reused header skips createHeaderFooter and its collectFloatingObjects call, so
                // its floating frames are attached to this page from floatingFrames instead.
                if (mask != 1152921504606846976L) continue;
                node.addView(inline);
                node.addFloatingView(inline);
            }
            node.headerView = headPage;
        }

        // The footer is always subtype 1 and built once. Later pages reuse it and reattach its
        // floating frames by offset bits.
        if (footerView == null) {
            footerView = createHeaderFooter(node, false, (byte) 1, true);
            if (footerView != null) {
                int footerY = footerView.y;
                int bottomLimit = pageGeometry.pageHeight;
                // Raises bottomMargin so body text stops at the footer's top edge. Example:
                // pageHeight 1000, footer y 920 and bottomMargin 60 give 920 < 940, so
                // bottomMargin becomes 80. A footer lower than the margin leaves it unchanged.
                if (footerY < bottomLimit - pageGeometry.bottomMargin) {
                    pageGeometry.bottomMargin = bottomLimit - footerY;
                }
                footerView.parentView = node;
            }
        } else {
            int footerY = footerView.y;
            int bottomLimit = pageGeometry.pageHeight;
            if (footerY < bottomLimit - pageGeometry.bottomMargin) {
                pageGeometry.bottomMargin = bottomLimit - footerY;
            }

            Iterator it = frames.iterator();
            while (it.hasNext()) {
                LeafView inline = (LeafView) it.next();
                long mask = inline.startOffset & 0xf000000000000000L;
                if (mask != 2305843009213693952L) continue;
                node.addView(inline);
                node.addFloatingView(inline);
            }
        }

        node.footerView = footerView;
    }

}
