package app.layout;

import android.util.Log;

// Lays out document content across pages, coordinating layout caches and node traversal.
public final class PageLayouter {
    public final boolean debugEnabled;
    public ControlHolder pageContainer;
    public V7.Document document;
    public LayoutCache headPage, firstPageHeaderView;
    public W7.LayoutContext layoutCursor;
    public W7.LayoutContext2 pageGeometry;
    public W7.LineStyle frameState;
    public TableLayout cursorA;
    /**
     * Document offset where the next page starts. layoutPage advances it.
     */
    public long layoutOffset;
    /**
     * View for an element split across pages, used to start the next page.
     */
    public ParagraphView breakPara;
    public int pageCount;
    /**
     * Body height left unused when the previous page ended. It is used to move content back onto
     * that page in layout mode 2.
     */
    public int floatingCount;
    /**
     * Set after result 4 so that a following result 3 re-lays the current page instead of stepping
     * back again.
     */
    public boolean finalizing;
    /**
     * Set when content moved back to the previous page. The page passed to layoutPage is then
     * removed.
     */
    public boolean hasPendingPage;
    public transient volatile boolean incrementalInProgress;
    /**
     * Set when no progress can be made, so callers can stop laying out instead of looping.
     */
    public transient boolean layoutFailed;

    /**
     * Lays out exactly one page, starting at layoutOffset or at the continuation in breakPara. It
     * advances layoutOffset past the placed content and leaves breakPara set when an element is
     * split. It returns the last layout result code. Failures return 0 and set layoutFailed
     * without advancing, so callers must check layoutFailed.
     */
    public final int layoutPage(PageNode page) {
        if (debugEnabled) {
            long threadId = Thread.currentThread().getId();
            String threadName = Thread.currentThread().getName();
            Log.w("WPLayouter",
                    "========== [layoutPage] START page="
                            + pageCount + " thread=" + threadId + "("
                            + threadName + ") ==========");
        }

        // The page number is taken before layout. It is given back when the page turns out empty
        // or its content moves to the previous page.
        page.setPageNumber(pageCount++);
        layoutHeaderAndFooter2(page);

        W7.LayoutContext2 pageInfo = pageGeometry;
        // 检查页面尺寸是否有效
        int pageWidth = pageInfo.pageWidth;
        int pageHeight = pageInfo.pageHeight;
        int totalMarginH = pageInfo.leftMargin + pageInfo.rightMargin;
        int totalMarginV = pageInfo.topMargin + pageInfo.bottomMargin;

        // 如果页面尺寸无效，使用默认A4纸尺寸
        if (pageWidth <= totalMarginH || pageHeight <= totalMarginV) {
            // Reached when the margins use up the whole width or height. The values are written
            // into the shared pageGeometry, so later pages keep them. At zoomScale 1.0 the
            // fallback is 11906 x 16838.
            int defaultWidth = (int) (11906.0F * D7.Constants.zoomScale);  // A4纸宽度
            int defaultHeight = (int) (16838.0F * D7.Constants.zoomScale);  // A4纸高度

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
            int defaultMargin = (int) (D7.Constants.zoomScale * 1440.0F); // 1英寸 = 1440 twips
            // Margins are reset only if, on the fallback page, they would leave less than 100
            // units. Example: at zoomScale 1.0, top plus bottom of 16738 or more is reset to 1440
            // each.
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
        page.setStartOffset(layoutOffset);

        // 计算工作区域（页面区域减去边距）
        int spanX = pageInfo.leftMargin;
        int spanY = pageInfo.topMargin;
        // Example: 11906 wide with 1440 left and right margins gives a 9026-wide text area.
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
        // The loop stops at this snapshot of the document length.
        long docEnd = document.getDocumentLength();//获取文档结束位置
        // 要布局的元素：breakPara（上一页剩余内容）的元素，或者当前位置的元素
        V7.DocumentNode elem = null;
        if (breakPara != null) {
            elem = breakPara.getElement();
        } else {
            // 获取当前位置对应的元素
            elem = document.getElementAt(layoutOffset);
        }
        if (elem != null && debugEnabled) {
            String elemSource = (breakPara != null) ? "breakPara" : "fresh paragraph";
            Log.d("WPLayouter", "layoutPage: offset=" + layoutOffset + ", using " + elemSource +
                    ", elem range=" + elem.getStartOffset() + "-" + elem.getEndOffset());
        }

        // With no element there is nothing to lay out. Returning here leaves layoutOffset
        // unchanged.
        if (elem == null) {
            if (debugEnabled)
                Log.e("WPLayouter", "layoutPage: elem is null at offset " + layoutOffset + ", marking layout as failed to prevent infinite loop");
            layoutFailed = true;
            return 0;
        }

        // 检查 breakPara 是否仍然有效，无效则清除
        if (breakPara != null) {
            // A continuation is kept only while its element still contains layoutOffset: start <=
            // layoutOffset < end.
            V7.DocumentNode breakElem = breakPara.getElement();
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
                    // For a table, the first element in list 0 covering layoutOffset decides. It
                    // must match the continuation's range exactly, and if no element covers the
                    // offset, the continuation is also dropped. If the list is null, the
                    // continuation is kept.
                    V7.ElementList currentElemList = ((B8.Document) document).getElementList(0L);
                    if (currentElemList != null) {
                        boolean tableStillExists = false;
                        for (int k = 0; k < currentElemList.size(); k++) {
                            V7.DocumentNode checkElem = currentElemList.getElement(k);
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
            if (V7.AttributeUtil.instance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                // The 0x100B attribute switches to the table element at this offset and a type 9
                // view. Everything else gets a type 5 view.
                elem = ((B8.Document) document).getTableElement(layoutOffset);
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
        currentPage.appendChild(para);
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
        // Holds the offset from the previous iteration, used by the no-progress guard.
        long lastOffsetBeforeLayout = -1;  // 记录循环前的offset，用于检测无进展
        int layoutFlags = 1;
        boolean isFirstPara = true;  // 页面的第一个段落即使放不下也放入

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
            // Hard cap on iterations per page. Exceeding it ends the page and marks layout as
            // failed.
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
                // Clamped to docEnd so the forced step never moves past the document end.
                long forcedAdvance = Math.min(previousOffset + 1, docEnd);
                if (forcedAdvance > previousOffset) {
                    breakPara = null;
                    try {
                        // A failure to detach the view is ignored so the offset advance still
                        // takes effect.
                        currentPage.deleteView(para);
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

            // Each view is placed at the left margin at the current y.
            para.setLocation(spanX, y);

            // Table views (type 9) go through cursorA, which keeps pending rows across pages. It
            // is reset only when the parent view belongs to another element, so a table continued
            // from the previous page keeps its state. The last argument tells layoutTable that
            // this is such a continuation.
            if (para.getType() == 9) {
                if (para.getParentView() != null && para.getParentView().getElement() != elem) {
                    cursorA.reset();
                }
                layoutResult = cursorA.layoutTable(pageContainer.getControl(),
                        document, pageContainer, layoutCursor, pageGeometry, frameState,
                        (CropCounter) para, layoutOffset, spanX, y, spanW, availH,
                        layoutFlags, breakPara != null);
            } else {
                // Plain paragraphs never carry table state, so cursorA is cleared before each one.
                cursorA.reset();
                // Paragraph attributes must be loaded into frameState before layoutPara reads it.
                V7.AttributeUtil.instance().applyParagraphAttributes(pageContainer.getControl(), frameState, elem.getAttribute());
                long paraStartBefore = para.getStartOffset();
                long paraEndBefore = para.getEndOffset();
                layoutResult = W6.LayoutHelper.layoutPara(pageContainer.getControl(), document, layoutCursor,
                        pageGeometry, frameState, para, layoutOffset, spanW, availH, layoutFlags);
                if (debugEnabled && (para.getStartOffset() != paraStartBefore || para.getEndOffset() != paraEndBefore)) {
                    Log.w("WPLayouter", "layoutPage: para view range changed after layoutPara! before=[" + paraStartBefore
                            + "-" + paraEndBefore + "], after=[" + para.getStartOffset() + "-" + para.getEndOffset() + "]");
                }
            }

            // Any result other than 3 ends finalizing.
            if (layoutResult != 3) {
                finalizing = false;
            }

            int paraHeight = para.getLayoutSpan((byte) 1);//获取段落高度
            // Integer.MAX_VALUE as the layout span means no height was measured, and it is counted
            // as 0.
            if (paraHeight == Integer.MAX_VALUE) {
                paraHeight = 0;
            }
            // 只占一个字符的元素被移到后面时不占高度
            if ((layoutResult == 3 || layoutResult == 4) && elem.getEndOffset() - elem.getStartOffset() == 1L) {
                paraHeight = 0;
            }

            // 是否放得下这个段落
            boolean canPlace = isFirstPara || para.getChildView() != null || breakPara != null;
            if (canPlace) {
                if (para.getType() != 9) {
                    // Table views are not handed to the view collector here.
                    pageContainer.getViewCollector().add(para);
                }

                // 收集浮动对象
                collectFloatingObjects(currentPage, para, false);

                y += paraHeight;

                // 优先使用 para 的 endOffset，无效时使用 elem 的 endOffset
                long paraEndOffset = para.getEndOffset();
                // An end of 0 or equal to the start gives no progress, so the element end is used
                // instead. If that is not within (para start, docEnd], up to 20 following offsets
                // are probed for a non-empty element.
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
                        // The search starts one past both the view start and layoutOffset, so it
                        // cannot land on the stuck position again.
                        long searchOffset = Math.max(para.getStartOffset() + 1, layoutOffset + 1);
                        V7.DocumentNode nextElem = null;
                        int searchAttempts = 0;
                        while (searchOffset < docEnd && searchAttempts < 20) {
                            nextElem = document.getElementAt(searchOffset);
                            if (nextElem != null && nextElem.getEndOffset() > nextElem.getStartOffset()) {
                                if (debugEnabled) {
                                    Log.w("WPLayouter", "layoutPage: found next valid paragraph at offset " +
                                            searchOffset + ", range=[" + nextElem.getStartOffset() + "," + nextElem.getEndOffset() +
                                            "], will skip current invalid para and continue with next");
                                }
                                currentPage.deleteView(para);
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
                        if (nextElem == null) {
                            if (debugEnabled) {
                                Log.e("WPLayouter", "layoutPage: CRITICAL - cannot find valid next paragraph " +
                                        "after invalid para at offset " + para.getStartOffset() + ", marking layout as failed to prevent infinite loop");
                            }
                            layoutFailed = true;
                            break;
                        }
                        // Skips the height and offset update and retries with the offset just
                        // found.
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
                    elem = document.getElementAt(layoutOffset);
                    if (elem == null && layoutOffset < docEnd) {
                        if (debugEnabled) {
                            Log.d("WPLayouter", "layoutPage: elem is null at offset " + layoutOffset
                                    + ", trying to find next paragraph");
                        }
                        // Gaps with no element are probed for up to 10 offsets. The offset moves
                        // to the start of whatever element is found, which may lie before the
                        // probed offset.
                        int searchAttempts = 0;
                        long searchOffset = layoutOffset + 1;
                        while (searchOffset < docEnd && searchAttempts < 10) {
                            elem = document.getElementAt(searchOffset);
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

                    if (V7.AttributeUtil.instance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                        // A different table element starts with fresh table state. The same
                        // element keeps its pending rows.
                        if (elem != para.getElement()) {
                            cursorA.reset();
                        }
                        elem = ((B8.Document) document).getTableElement(layoutOffset);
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
                    // A new view starts at layoutOffset. Its end comes from view creation and is
                    // checked just below.
                    para.setStartOffset(layoutOffset);
                    currentPage.appendChild(para);
                    // 验证新创建的 para 的范围
                    long newParaEndOffset = para.getEndOffset();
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
                            // Same recovery as for the placed view: probe up to 20 offsets, then
                            // rebuild a type 9 or type 5 view for the first non-empty element
                            // found.
                            long searchOffset = Math.max(para.getStartOffset() + 1, layoutOffset + 1);
                            V7.DocumentNode nextElem = null;
                            int searchAttempts = 0;
                            while (searchOffset < docEnd && searchAttempts < 20) {
                                nextElem = document.getElementAt(searchOffset);
                                if (nextElem != null && nextElem.getEndOffset() > nextElem.getStartOffset()) {
                                    layoutOffset = nextElem.getStartOffset();
                                    currentPage.deleteView(para);
                                    // 重新创建正确的para
                                    if (V7.AttributeUtil.instance().hasAttribute(nextElem.getAttribute(), (short) 0x100B)) {
                                        elem = ((B8.Document) document).getTableElement(layoutOffset);
                                        para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                                    } else {
                                        para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), nextElem, null, 5);
                                        elem = nextElem;
                                    }
                                    if (para != null) {
                                        para.setStartOffset(layoutOffset);
                                        para.setEndOffset(elem.getEndOffset());
                                        currentPage.appendChild(para);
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
                            // Layout fails if no element was found, or if the replacement view
                            // still has end 0.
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

                // Layout flag 1 is set only for the first paragraph of a page or of a restarted
                // page. It is cleared once something is placed.
                layoutFlags = Y6.FlagUtil.withFlag(layoutFlags, false);
                breakPara = null;

                // 浮动对象导致的换页处理
                if (document.getLayoutMode() == 2) {
                    if (layoutResult == 4) {
                        if (floatingCount > 0 && !incrementalInProgress && floatingCount >= y) {
                            // 回到上一页，从保存的剩余高度处继续布局
                            currentPage.deleteView(para);
                            PageNode previousPage = pageContainer.getPage(pageContainer.getPageCount() - 1);
                            V7.AttributeUtil.instance().applyParagraphAttributes(pageContainer.getControl(), frameState,
                                    previousPage.getElement().getAttribute());
                            spanX = pageGeometry.leftMargin;
                            int bodyHeight = pageGeometry.pageHeight - pageGeometry.topMargin - pageGeometry.bottomMargin
                                    - frameState.reservedHeight;
                            availH = floatingCount;
                            y = bodyHeight - availH;
                            spanW = pageGeometry.pageWidth - spanX - pageGeometry.rightMargin;
                            layoutFlags = Y6.FlagUtil.withFlag(0, true);
                            // Clearing the previous page's end offset and decrementing pageCount
                            // hand the page number back. The page passed in is then removed at the
                            // end because hasPendingPage is set.
                            previousPage.setEndOffset(0L);
                            pageCount--;
                            // layoutOffset rewinds to the start of the page being abandoned, so
                            // its content is laid out again on the previous page.
                            long pageStart = layoutOffset = currentPage.getStartOffset();
                            elem = document.getElementAt(pageStart);
                            if (elem != null) {
                                if (V7.AttributeUtil.instance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                                    if (elem != para.getElement()) {
                                        cursorA.reset();
                                    }
                                    elem = ((B8.Document) document).getTableElement(layoutOffset);
                                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                                } else {
                                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                                }
                                para.setStartOffset(layoutOffset);
                                para.setEndOffset(elem.getEndOffset());
                                currentPage.appendChild(para);
                            }
                            hasPendingPage = true;
                            currentPage = previousPage;
                            layoutResult = 0;
                        }
                        // After result 4, finalizing is set and the saved height is dropped
                        // whether or not the step back happened. A following result 3 then
                        // restarts the current page instead of stepping back again.
                        finalizing = true;
                        floatingCount = 0;
                    } else if (layoutResult == 3) {
                        // Result 3 with y below the top margin and not finalizing uses the same
                        // step back as result 4 when height was saved. With nothing saved, it
                        // records the leftover height, but only if the page is not still entirely
                        // empty.
                        if (!finalizing && y != pageGeometry.topMargin) {
                            if (floatingCount > 0 && !incrementalInProgress) {
                                if (floatingCount >= y) {
                                    // 回到上一页，从保存的剩余高度处继续布局
                                    PageNode previousPage = pageContainer.getPage(pageContainer.getPageCount() - 1);
                                    V7.AttributeUtil.instance().applyParagraphAttributes(pageContainer.getControl(), frameState,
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
                                    elem = document.getElementAt(pageStart);
                                    if (elem != null) {
                                        if (V7.AttributeUtil.instance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                                            if (elem != para.getElement()) {
                                                cursorA.reset();
                                            }
                                            elem = ((B8.Document) document).getTableElement(layoutOffset);
                                            para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                                        } else {
                                            para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                                        }
                                        para.setStartOffset(layoutOffset);
                                        para.setEndOffset(elem.getEndOffset());
                                        currentPage.appendChild(para);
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
                            currentPage.deleteView(para);
                            elem = document.getElementAt(layoutOffset);
                            if (elem != null) {
                                if (V7.AttributeUtil.instance().hasAttribute(elem.getAttribute(), (short) 0x100B)) {
                                    if (elem != para.getElement()) {
                                        cursorA.reset();
                                    }
                                    elem = ((B8.Document) document).getTableElement(layoutOffset);
                                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
                                } else {
                                    para = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 5);
                                }
                                para.setStartOffset(layoutOffset);
                                para.setEndOffset(elem.getEndOffset());
                                currentPage.appendChild(para);
                            }
                            W7.LayoutContext2 geometry = pageGeometry;
                            currentPage.width = geometry.pageWidth;
                            currentPage.height = geometry.pageHeight;
                            currentPage.leftMargin = geometry.leftMargin;
                            currentPage.topMargin = geometry.topMargin;
                            currentPage.rightMargin = geometry.rightMargin;
                            currentPage.bottomMargin = geometry.bottomMargin;
                            currentPage.setStartOffset(layoutOffset);
                            W7.LayoutContext2 resetGeometry = pageGeometry;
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
                if (elem.getType() == 2) {
                    currentPage.deleteView(para);
                    // 表格没有待续的内容时跳过整个表格，否则从表格起始位置继续
                    if (cursorA.pendingItems.size() <= 0 && cursorA.pendingElement == null) {
                        layoutOffset = elem.getEndOffset();
                    } else {
                        layoutOffset = elem.getStartOffset();
                    }
                } else {
                    // For a non-table, elem is moved to the element just before layoutOffset. The
                    // view is removed, so its range goes to the next page.
                    elem = document.getElementAt(layoutOffset - 1);
                    currentPage.deleteView(para);
                }
                break;
            }
        }

        // 设置下一页继续布局的 breakPara
        if (para != null) {
            // Next-page continuation: a table with pending rows always gets a fresh type 9 view of
            // elem. Any other view gets one only when layoutOffset stopped inside its element.
            if (para.getType() == 9 && (cursorA.pendingItems.size() > 0 || cursorA.pendingElement != null)) {
                breakPara = (ParagraphView) PoolFactory.createView(pageContainer.getControl(), elem, null, 9);
            } else {
                // 只有 currentLayoutOffset 在 para 的元素范围内（中间分页）时才设置 breakPara
                V7.DocumentNode paraElem = para.getElement();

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

        // Results 3 and 4 manage floatingCount in the loop. Every other result records the unused
        // height for a possible step back on the next page.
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
        // The page end is taken from wherever layout stopped. It may equal the start when nothing
        // fit.
        currentPage.setEndOffset(layoutOffset);
        layoutFootnotesTop(currentPage);
        long docLength = document.getDocumentLength();
        // Bottom footnotes are placed only on the last page. This check re-reads the document
        // length instead of using docEnd.
        if (layoutOffset >= docLength) {
            layoutFootnotesBottom(currentPage);
        }
        // Collected paragraph views are flushed only after the page end offset is known.
        pageContainer.getViewCollector().flush();

        // When content moved back to the previous page, the newly created page object is dropped.
        // pageCount was already decremented during the step back.
        if (hasPendingPage) {
            hasPendingPage = false;
            pageContainer.removePage(page);
        } else {
            boolean hasRealWork = currentPage.getEndOffset() > currentPage.getStartOffset();
            // 空页面且没有实际内容时删除 page 并递减页数
            if (currentPage.isEmpty() && !hasRealWork) {
                // A page with no views and an empty range is discarded, and its number is reused
                // by the next call.
                pageCount--;
                pageContainer.removePage(page);
            } else {
                pageContainer.addPage(currentPage);
            }
        }

        W7.LayoutContext2 finalGeometry = pageGeometry;
        int columnIndex = finalGeometry.columnIndex;
        currentPage.setColumnWidth(finalGeometry.columnWidth);
        if (debugEnabled) {
            Log.d("WPLayouter", "layoutPage finished: page=" + currentPage.getPageNumber() +
                    ", start=" + currentPage.getStartOffset() + ", end=" + currentPage.getEndOffset() +
                    ", isEmpty=" + currentPage.isEmpty() + ", finalOffset=" + layoutOffset +
                    " thread=" + Thread.currentThread().getId() + " ==========");
        }

        return layoutResult;
    }
}
