/*
 * Lays out a table element row by row into a table view, fitting rows and their cells into a given
 * width and height and resuming a table that was split across pages. layoutTable walks the rows,
 * and for each cell it lays out the cell's paragraphs or nested tables through
 * LayoutHelper.breakLines or a fresh TableLayout. It records where each cell stopped in
 * deferredCells and which row to resume in breakRow and rowIndex. Those fields, together with
 * previousRow, carry state from one layoutTable call to the next, so one instance is reused for
 * successive pages of the same table; reset clears them. Cells that must stretch to a row's final
 * height wait in pendingBreakCells until layoutMergedCell settles them, and alignVertically then
 * shifts their content.
 */
package app.layout;

import constants.Constants;
import view.LayoutContext;
import app.view.LayoutContext2;
import view.LayoutNode;
import view.LineStyle;
import app.layout.box.TableStyle;
import model.Attribute2;
import model.AttributeUtil;
import model.DocumentNode;
import model.Document;
import model.ElementList;
import model.ParagraphElement;
import app.layout.table.StyleSpan2;
import app.layout.table.TableElement;
import app.layout.table.TableRow;
import com.google.android.spw.system.ReaderControl;
import office.layout.LayoutHelper;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Holds per-table layout state across calls, so it must not be shared between unrelated tables
 * without calling reset.
 */
public final class TableLayout {

    private static final String TAG = "TableLayoutKit";

    /**
     * Cell attributes are read into this one style object for each cell in turn, so its fields
     * hold the values of the cell read last.
     */
    public final TableStyle tableStyle;
    /**
     * Keyed by Integer cell index within a row, each value is a LeafLink naming the cell's element
     * and the offset where its content stopped on this page.
     */
    public final LinkedHashMap deferredCells;
    /**
     * Cells that still have to grow to their row's final height; they are filled during a row and
     * drained by layoutMergedCell.
     */
    public final Vector<BlockLeaf> pendingBreakCells = new Vector<BlockLeaf>();

    /**
     * Index of the next row to take from the table's row list; it only moves forward, except where
     * a row must be redone on the next page.
     */
    public int rowIndex;
    /**
     * Row to lay out first when layout continues on the next page; once taken, it is set back to
     * null.
     */
    public TableRow breakRow;
    /**
     * Set when a cell of the current row stopped before its end and was recorded in deferredCells.
     */
    public boolean hasDeferredCells;
    /**
     * Last row view of the previous call; only the first row of the next call uses it, to see
     * which cells were already finished.
     */
    public LineView previousRow;
    public final boolean debugEnabled = false;

    /**
     * A null style gets a fresh default; otherwise the copy is marked isCopy, which later picks
     * the horizontal placement rule at the end of layoutTable.
     */
    public TableLayout(TableStyle style) {
        if (style == null) {
            this.tableStyle = new TableStyle();
        } else {
            this.tableStyle = style.clone();
            this.tableStyle.isCopy = true;
        }
        this.deferredCells = new LinkedHashMap();
        this.rowIndex = 0;
        this.breakRow = null;
        this.previousRow = null;
    }

    /**
     * Returns true as soon as one child with a positive width ends before its element's end
     * offset, meaning that cell was cut and still has content for the next page; a row with no
     * children returns false.
     */
    public static boolean hasBreakPages(LineView row) {
        for (LayoutNode child = row.firstChild; child != null; child = child.getNextSibling()) {
            DocumentNode element = child.getElement();
            long endOffset = child.getEndOffset();
            long lastOffset = element.getEndOffset();
            if (endOffset != lastOffset && child.getWidth() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a null style; otherwise copies spacing, padding, margin and break flags
     * from the shared style onto one cell view.
     */
    public static void copyTableAttributes(BlockLeaf cell, TableStyle style) {
        if (style == null) {
            return;
        }
        cell.lineSpacing = style.lineSpacing;
        cell.paddingLeft = style.paddingLeft;
        cell.marginLeft = style.marginLeft;
        cell.marginTop = style.marginTop;
        cell.hasBreak = style.hasBreak;
        cell.fixedHeight = style.fixedHeight;
        cell.wrapped = style.wrapped;
        cell.clipped = style.clipped;
    }

    /**
     * Clears all state carried between calls so that the next layoutTable starts the table from
     * its first row.
     */
    public final void reset() {
        this.rowIndex = 0;
        this.breakRow = null;
        this.deferredCells.clear();
        this.previousRow = null;
    }

    /**
     * Drops every deferred cell whose element range lies fully inside node's range, for example
     * all cells of a row that will be laid out again from scratch.
     */
    public final void removeDeferredCells(DocumentNode node) {
        Vector<Integer> keysToRemove = new Vector<Integer>();
        LinkedHashMap map = this.deferredCells;
        for (Integer key : (Set<Integer>) map.keySet()) {
            LeafLink value = (LeafLink) map.get(key);
            long startOffset = value.target.startOffset;
            if (startOffset >= node.getStartOffset() && value.target.endOffset <= node.getEndOffset()) {
                keysToRemove.add(key);
            }
        }
        // Keys are collected first and removed in a second pass, since removing from the map while
        // iterating over its key set would fail.
        for (Integer key : keysToRemove) {
            map.remove(key);
        }
    }

    /**
     * Returns at once when the shared style's verticalAlign is 0, so callers set that field first.
     */
    public final void alignVertically(BlockLeaf headFooter) {
        if (this.tableStyle.verticalAlign == 0) {
            return;
        }

        // Sums the heights of the cell's direct children to find how much room its content takes.
        int sumChildrenHeight = 0;
        LayoutNode child = headFooter.firstChild;
        for (; child != null; child = child.getNextSibling()) {
            sumChildrenHeight += child.getSize((byte) 1);
        }

        if (sumChildrenHeight <= 0) {
            return;
        }

        // A justified or chained cell shorter than its content grows to fit it, and such cells are
        // never shifted.
        int cellHeight = headFooter.getSize((byte) 1);
        if ((headFooter.justified || headFooter.chained) && cellHeight < sumChildrenHeight) {
            headFooter.height = sumChildrenHeight;
            cellHeight = sumChildrenHeight;
        }

        if (headFooter.justified || headFooter.chained) {
            return;
        }

        // Example: a cell 100 high with children totalling 40 gives 60 spare; an attribute value
        // of 1 halves that and moves each child down 30, a value of 2 moves them down 60, and any
        // other value leaves them in place.
        int diffHeight = cellHeight - sumChildrenHeight;
        if (diffHeight <= 0) {
            return;
        }

        Attribute2 cellAttribute = headFooter.element.getAttribute();

        // An unset attribute comes back as Integer.MIN_VALUE and is treated as 0, which causes no
        // shift.
        int vAlign = cellAttribute.getValue((short) 12304, true);
        if (vAlign == Integer.MIN_VALUE) {
            vAlign = 0;
        }

        if (vAlign == 1 || vAlign == 2) {
            if (vAlign == 1) {
                diffHeight /= 2;
            }
            for (LayoutNode ch = headFooter.firstChild; ch != null; ch = ch.getNextSibling()) {
                ch.y = ch.getY() + diffHeight;
            }
        }
    }

    /**
     * Settles cells waiting in pendingBreakCells. With flushCells, each cell that sits in a row is
     * stretched to the bottom of mergedCell and the list is cleared.
     */
    public final void layoutMergedCell(LineView mergedCell, TableRow tableRow, boolean flushCells) {
        if (mergedCell == null) {
            return;
        }

        // Target bottom edge: the merged row's y plus its height.
        int y = mergedCell.y + mergedCell.getSize((byte) 1);
        Vector<BlockLeaf> pendingCells = this.pendingBreakCells;

        // On a flush, each pending cell that sits in a row is stretched so its bottom meets y, and
        // the list is emptied; tableRow is not read on this path, so callers pass null.
        if (flushCells) {
            for (BlockLeaf cell : pendingCells) {
                if (cell.parent != null) {
                    cell.height = y - cell.parent.y;
                    alignVertically(cell);
                }
            }
            pendingCells.clear();
            return;
        }

        // Raises y to the lowest bottom among pending cells, so the row and the cells end at a
        // common line.
        for (BlockLeaf cell : pendingCells) {
            y = Math.max(y, cell.parent.y + cell.getSize((byte) 1));
        }

        Vector<BlockLeaf> processedCells = new Vector<BlockLeaf>();
        for (BlockLeaf cell : pendingCells) {
            short alignment = cell.alignment;
            // A cell view's alignment field holds its column index, set in layoutTable, and it is
            // used here to find the matching cell in the next row.
            DocumentNode tableCell = tableRow.cells.get(alignment);
            if (tableCell == null) {
                continue;
            }

            Attribute2 cellAttribute = tableCell.getAttribute();
            // When that next-row cell has attribute 12303 equal to 1 but not attribute 12302 equal
            // to 1, this cell stays pending and is settled later.
            int vAlign = cellAttribute.getValue((short) 12303, true);
            if (vAlign != Integer.MIN_VALUE && vAlign == 1) {
                cellAttribute = tableCell.getAttribute();
                int justifiedFlag = cellAttribute.getValue((short) 12302, true);
                if (justifiedFlag == Integer.MIN_VALUE || justifiedFlag != 1) {
                    continue;
                }
            }

            // A cell ending above y is stretched down to y; otherwise the cell is the tallest, so
            // the whole row and its non-chained cells are stretched to y instead.
            int cellHeight = cell.getSize((byte) 1) + cell.parent.y;
            if (cellHeight < y) {
                cell.height = y - cell.parent.y;
                alignVertically(cell);
            } else {
                mergedCell.height = y - mergedCell.y;
                BlockLeaf rowCell = (BlockLeaf) mergedCell.firstChild;
                for (; rowCell != null; rowCell = (BlockLeaf) rowCell.nextSibling) {
                    if (!rowCell.chained) {
                        int newHeight = y - rowCell.parent.y;
                        if (rowCell.height != newHeight) {
                            rowCell.height = newHeight;
                            alignVertically(rowCell);
                        }
                    }
                }
            }
            processedCells.add(cell);
        }

        // Processed cells that now reach past the row's bottom are trimmed back to it, and they
        // are then dropped from the pending list.
        for (BlockLeaf cell : processedCells) {
            int cellBottom = cell.parent.y + cell.getSize((byte) 1);
            int rowBottom = mergedCell.y + mergedCell.getSize((byte) 1);
            if (cellBottom > rowBottom) {
                cell.height = mergedCell.y + mergedCell.getSize((byte) 1) - cell.parent.y;
            }
            pendingCells.remove(cell);
        }
    }

    /**
     * Returns the layoutResult of the cell or row that ended the work, and 1 when a row did not
     * fit and the table must continue on another page. It also sets the view's endOffset, width,
     * height and x position.
     */
    public final int layoutTable(ReaderControl control, Document document, ControlHolder layoutBlock, LayoutContext layoutContext, LayoutContext2 layoutContext2, LineStyle lineStyle, TableView cropCounter, long startOffset, int posX, int posY, int availableWidth, int availableHeight, int flags, boolean isBreakPages) {
        // Pending cells from any earlier call are discarded, since they belong to views of another
        // page.
        this.pendingBreakCells.clear();

        TableElement tableElem = (TableElement) cropCounter.element;
        if (debugEnabled) {
            long tableStart = tableElem.startOffset;
            long tableEnd = tableElem.endOffset;
            StringBuilder sb = new StringBuilder();
            sb.append("layoutTable START: tableElem range=[").append(tableStart).append(",").append(tableEnd).append("], startOffset=").append(startOffset).append(", position=(").append(posX).append(",").append(posY).append("), size=(")
                .append(availableWidth).append(",").append(availableHeight).append("), rowIndex=").append(rowIndex).append(", isBreakPages=").append(isBreakPages);
            Log.d(TAG, sb.toString());
        }

        Attribute2 tableAttr = tableElem.attribute;
        // Table-level attributes are read into the shared style first, so widths and margins start
        // from the table's values before any cell overrides them.
        AttributeUtil.readTableStyle(tableStyle, tableAttr);

        if (debugEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("layoutTable: tableAttr.cellWidth=").append(tableStyle.cellWidth).append(", margins=[").append(tableStyle.leftMargin).append(",").append(tableStyle.topMargin).append(",").append(tableStyle.rightMargin).append(",").append(tableStyle.bottomMargin).append("]");
            Log.d(TAG, sb.toString());
        }

        // The low two bits of newFlags always equal those of flags. Example: flags 1 gives ((0 |
        // 1) << 2) | 1 = 5, so bit 0 stays set and keepOne is true.
        int newFlags = ((flags >>> 2) | 1) << 2 | flags;
        // bit 0 of the flags forces at least one row onto this page
        boolean keepOne = (newFlags & 1) == 1;
        long maxEnd = tableElem.endOffset;
        int totalHeight = availableHeight;
        LineView rowView = null;
        // Recovery path, taken only when this is not a continuation, the start offset lies past
        // the table start and no row has been consumed yet; it finds the row that contains
        // startOffset.
        if (!(isBreakPages || startOffset <= tableElem.startOffset || rowIndex != 0)) {
            ElementList tableRows = tableElem.rows;
            int totalRows = tableRows != null ? tableRows.size : 0;
            int skippedRows = 0;
            // Counts leading rows that end at or before startOffset. Example: rows ending at 10,
            // 20 and 30 with startOffset 20 skip 2 rows, so layout resumes at index 2.
            for (int i = 0; i < totalRows; i++) {
                DocumentNode row = tableElem.rows.get(i);
                if (row == null || row.getEndOffset() > startOffset) break;
                skippedRows++;
            }
            if (skippedRows > 0) {
                if (skippedRows >= totalRows) {
                    if (debugEnabled) {
                        Log.e(TAG, "layoutTable: ★ cross-page recovery OVERFLOW - skippedRows=" + skippedRows + " >= totalRows=" + totalRows + ", clamping to last row");
                    }
                    // Skipping every row would step past the list, so the index is held at the
                    // last row.
                    skippedRows = totalRows - 1;
                }
                rowIndex = skippedRows;
                DocumentNode recoveryRow = tableElem.rows.get(skippedRows);
                // If the chosen row begins after startOffset, the offset does not land in a row,
                // and layout starts again from row 0.
                if (recoveryRow != null && recoveryRow.getStartOffset() > startOffset) {
                    if (debugEnabled) {
                        long recStart = recoveryRow.getStartOffset();
                        StringBuilder sb = new StringBuilder();
                        sb.append("layoutTable: ★ cross-page recovery MISMATCH - row[").append(rowIndex).append("].startOffset=").append(recStart).append(" > startOffset=").append(startOffset).append(", resetting rowIndex to 0");
                        Log.e(TAG, sb.toString());
                    }
                    rowIndex = 0;
                }
                if (debugEnabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("layoutTable: ★ cross-page table recovery - skipped ").append(skippedRows).append(" rows (startOffset=").append(startOffset).append(" > tableStart=").append(tableElem.startOffset).append("), rowIndex now=").append(rowIndex).append(", isBreakPages=true");
                    Log.w(TAG, sb.toString());
                }
                // The recovered start is treated as a page continuation, which changes how cells
                // and row heights are handled below.
                isBreakPages = true;
            }
        }

        long startTimeMs = System.currentTimeMillis();
        int rowY = 0;
        int tableHeight = 0;
        int layoutResult = 0;
        int accWidth = 0;
        int iteration = 0;
        // Runs while content and height remain, or while a row cut on the previous page is waiting
        // to be resumed.
        while ((startOffset < maxEnd && totalHeight > 0) || (breakRow != null && isBreakPages)) {
            iteration++;
            // Every fifth row the elapsed time is checked, and layout stops after 2500 ms, leaving
            // the rows placed so far.
            if (iteration % 5 == 0) {
                long elapsed = System.currentTimeMillis() - startTimeMs;
                if (elapsed > 2500) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("layoutTable: time limit exceeded (").append(elapsed).append("ms), breaking after ").append(iteration).append(" rows");
                    Log.e(TAG, sb.toString());
                    break;
                }
            }

            if (debugEnabled) {
                StringBuilder sb = new StringBuilder();
                sb.append("layoutTable: loop start - startOffset=").append(startOffset).append(", maxEnd=").append(maxEnd).append(", span=").append(totalHeight).append(", isBreakPages=").append(isBreakPages);
                Log.d(TAG, sb.toString());
            }

            this.hasDeferredCells = false;
            DocumentNode rowElement;
            // A cut row is resumed first on a continuation; otherwise the next row comes from
            // rowIndex, which is advanced at once.
            if (this.breakRow == null || !isBreakPages) {
                int rowIdx = rowIndex++;
                rowElement = tableElem.rows.get(rowIdx);
                if (debugEnabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("layoutTable: getting row at index=").append(rowIndex - 1);
                    Log.d(TAG, sb.toString());
                }
            } else {
                rowElement = this.breakRow;
                this.breakRow = null;
                if (debugEnabled) {
                    Log.d(TAG, "layoutTable: using breakRowElement");
                }
            }

            if (rowElement == null) {
                if (debugEnabled) Log.d(TAG, "layoutTable: no more rows, breaking");
                break;
            }

            // Before placing a new row, the cells waiting on the previous row are settled against
            // it, and the remaining height is measured from that row's bottom.
            if (rowView != null) {
                TableRow nextTableRow = (TableRow) rowElement;
                layoutMergedCell(rowView, nextTableRow, false);
                tableHeight = rowView.y + rowView.getSize((byte) 1);
                totalHeight = availableHeight - tableHeight;
                if (debugEnabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("layoutTable: after layoutMergedCell - tableHeight=").append(tableHeight).append(", remainingSpan=").append(totalHeight);
                    Log.d(TAG, sb.toString());
                }
                // With no height left, the table breaks here. If the previous row was cut inside a
                // cell, rowIndex steps back and that row is repeated on the next page; otherwise
                // the new row starts the next page.
                if (totalHeight <= 0) {
                    if (debugEnabled) Log.w(TAG, "layoutTable: no space left for next row, breaking table at this point");
                    if (hasBreakPages(rowView)) {
                        rowIndex--;
                        breakRow = (TableRow) rowView.element;
                        if (debugEnabled) Log.d(TAG, "layoutTable: previous row has break pages");
                    } else {
                        breakRow = nextTableRow;
                        if (debugEnabled) Log.d(TAG, "layoutTable: current row will be break element");
                    }
                    break;
                }
                // The new row starts where the previous row ends.
                rowY = tableHeight;
            }

            // Creates the row view and attaches it to the table view at once, so it must be
            // removed again if the row turns out not to fit.
            LineView currentRow = (LineView) PoolFactory.createView(control, rowElement, null, 10);
            cropCounter.addChild(currentRow);
            currentRow.startOffset = startOffset;
            currentRow.x = 0;
            currentRow.y = rowY;

            TableRow row = (TableRow) currentRow.element;
            if (debugEnabled) {
                long rowStart = row.startOffset;
                long rowEnd = row.endOffset;
                int cellCount = row.cells.size;
                StringBuilder sb = new StringBuilder();
                sb.append("layoutRow START: rowElem range=[").append(rowStart).append(",").append(rowEnd).append("], startOffset=").append(startOffset).append(", position=(0,").append(rowY).append("), availableWidth=").append(availableWidth).append(", cellCount=").append(cellCount);
                Log.d(TAG, sb.toString());
            }

            long rowEndOffset = row.endOffset;

            Attribute2 rowAttr = row.attribute;
            // The declared row height is scaled by Constants.scale; an unset value is treated as
            // 0, which gives no minimum.
            int trHeight = rowAttr.getValue((short) 12296, true);
            if (trHeight == Integer.MIN_VALUE) {
                trHeight = 0;
            }
            int rawHeight = (int) (trHeight * Constants.scale);

            boolean rowHeightExact = false;
            // The row counts as exact-height only when it has a positive height and attribute
            // 12314 is 1; this is used later when a break lands near the row's end.
            if (rawHeight > 0 && row.attribute.getValue((short) 12314, true) == 1) {
                rowHeightExact = true;
            }

            if (debugEnabled) {
                StringBuilder sb = new StringBuilder();
                sb.append("layoutRow ENTRY: rowRange=[").append(row.startOffset).append(",").append(rowEndOffset).append("] rowHeight=").append(rawHeight).append(" rowHeightExact=").append(rowHeightExact).append(" h(span)=").append(totalHeight);
                Log.d(TAG, sb.toString());
            }

            int effectiveRowHeight = 0;
            // On a continuation the declared height is ignored, so the row grows only to its
            // remaining content.
            if (!isBreakPages) {
                effectiveRowHeight = rawHeight;
            }
            if (debugEnabled && isBreakPages && rawHeight > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("layoutRow: break-page continuation - ignoring trHeight=").append(rawHeight).append("px, will use content height");
                Log.w(TAG, sb.toString());
            }

            long cellStartTimeMs = System.currentTimeMillis();
            long currentStart = startOffset;
            layoutResult = 0;
            int expectedCells = 0;
            int cellX = 0;
            int rowShifted = 0;
            int maxCellHeight = 0;
            boolean allZeroHeight = true;
            // remainingWidth shrinks by each placed cell's width.
            int remainingWidth = availableWidth;

            // Cells are laid out left to right; every tenth cell the time is checked against the
            // same 2500 ms limit.
            while (expectedCells < row.cells.size) {
                if (expectedCells > 0 && expectedCells % 10 == 0) {
                    long cellElapsed = System.currentTimeMillis() - cellStartTimeMs;
                    if (cellElapsed > 2500) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("layoutRow: time limit exceeded (").append(cellElapsed).append("ms), breaking after ").append(expectedCells).append(" cells");
                        Log.e(TAG, sb.toString());
                        break;
                    }
                }

                DocumentNode cellElem;
                // true when the cell has no content left to lay out on this page
                boolean skipLayout;

                // On a continuation with saved cells, only the cells with an entry resume, each
                // from its saved offset, and the entry is removed as it is used; the other cells
                // become empty placeholders.
                if (isBreakPages && !this.deferredCells.isEmpty()) {
                    if (this.deferredCells.containsKey(expectedCells)) {
                        LeafLink leafLink = (LeafLink) this.deferredCells.remove(Integer.valueOf(expectedCells));
                        if (leafLink != null) {
                            cellElem = leafLink.target;
                            currentStart = leafLink.nodeId;
                        } else {
                            cellElem = null;
                        }
                        skipLayout = false;
                    } else {
                        // A cell without a saved entry finished on the earlier page, so it is
                        // shown empty.
                        cellElem = row.cells.get(expectedCells);
                        skipLayout = true;
                    }
                } else {
                    // In a normal pass a missing cell ends the row; an empty cell, whose start
                    // equals its end, is not laid out.
                    cellElem = row.cells.get(expectedCells);
                    if (cellElem == null) {
                        break;
                    }
                    currentStart = cellElem.getStartOffset();
                    skipLayout = currentStart == cellElem.getEndOffset();

                    // On the first row of a continuation, a cell is also skipped when the cell at
                    // the same index in previousRow already reached this cell's end offset.
                    if (!skipLayout && this.previousRow != null && isBreakPages) {
                        short cellIndex = (short) expectedCells;
                        BlockLeaf listNext = (BlockLeaf) this.previousRow.firstChild;
                        for (int listIndex = 0; listNext != null && listIndex != cellIndex; listIndex++) {
                            listNext = (BlockLeaf) listNext.nextSibling;
                        }
                        if (listNext != null) {
                            long listNextEnd = listNext.endOffset;
                            long cellEnd = cellElem.getEndOffset();
                            skipLayout = listNextEnd == cellEnd;
                        }
                    }
                }

                // A saved entry with a null value also ends the row.
                if (cellElem == null) break;

                BlockLeaf childBlock = (BlockLeaf) PoolFactory.createView(control, cellElem, null, 11);
                currentRow.addChild(childBlock);
                childBlock.startOffset = currentStart;
                childBlock.x = cellX;
                childBlock.y = 0;
                // Stores the column index, which layoutMergedCell uses to find the matching cell
                // in the next row.
                childBlock.alignment = (short) expectedCells;

                if (!skipLayout) {
                    // Cells on a continuation are always justified, so they stretch to the row;
                    // otherwise attribute 12302 equal to 1 decides.
                    boolean justified = true;
                    if (!isBreakPages) {
                        Attribute2 justifyAttr = cellElem.getAttribute();
                        int justifyVal = justifyAttr.getValue((short) 12302, true);
                        justified = justifyVal != Integer.MIN_VALUE && justifyVal == 1;
                    }
                    childBlock.justified = justified;

                    // Chained cells are kept out of the row height and out of the later stretching
                    // loops.
                    Attribute2 justifyAttr2 = cellElem.getAttribute();
                    int attrVal = justifyAttr2.getValue((short) 12303, true);
                    childBlock.chained = attrVal != Integer.MIN_VALUE && attrVal == 1;

                    StyleSpan2 cellSpan = (StyleSpan2) childBlock.element;
                    if (debugEnabled) {
                        long ss = cellSpan.startOffset;
                        long cb = cellSpan.endOffset;
                        StringBuilder sb = new StringBuilder();
                        sb.append("layoutCell START: cellIndex=").append(expectedCells).append(", cellElem range=[").append(ss).append(",").append(cb).append("], startOffset=").append(currentStart).append(", position=(").append(cellX).append(",0), availableSize=(").append(remainingWidth).append(",").append(totalHeight).append(")");
                        Log.d(TAG, sb.toString());
                    }

                    // The cell's attributes overwrite the shared style, and its margins become the
                    // cell's insets.
                    AttributeUtil.readTableStyle(tableStyle, cellSpan.attribute);
                    childBlock.paddingTop = tableStyle.paddingTop;
                    copyTableAttributes(childBlock, tableStyle);
                    int leftPad = tableStyle.leftMargin;
                    int paraY = tableStyle.topMargin;
                    int rightPad = tableStyle.rightMargin;
                    int bottomPad = tableStyle.bottomMargin;
                    childBlock.leftInset = leftPad;
                    childBlock.topInset = paraY;
                    childBlock.rightInset = rightPad;
                    childBlock.bottomInset = bottomPad;

                    long spanEndOffset = cellSpan.endOffset;
                    // Height left for content inside the insets. Example: 500 left with top and
                    // bottom margins of 10 each gives 480.
                    int yOffset = totalHeight - paraY - bottomPad;
                    // Content width is the cell width less the left and right margins. Example:
                    // 200 wide with margins of 8 and 12 gives 180.
                    int cellContentWidth = tableStyle.cellWidth - leftPad - rightPad;

                    if (debugEnabled) {
                        long innerCellRangeStart = cellSpan.startOffset;
                        int topInset = tableStyle.topMargin;
                        int bottomInset = tableStyle.bottomMargin;
                        StringBuilder sb = new StringBuilder();
                        sb.append("layoutCell ENTRY: cellRange=[").append(innerCellRangeStart).append(",").append(spanEndOffset).append("] h=").append(totalHeight).append(" topMargin=").append(topInset).append(" bottomMargin=").append(bottomInset).append(" initialSpanH=").append(yOffset);
                        sb.append(" cellWidth=").append(cellContentWidth);
                        Log.d(TAG, sb.toString());
                    }

                    // Starts with the table flags; bit 0 is cleared after the first paragraph, so
                    // only the first paragraph of a cell can be forced onto the page.
                    int innerParaFlags = newFlags;
                    layoutResult = 0;
                    int contentHeight = 0;
                    while (true) {
                        // Paragraphs are laid out while the cell has content, height remains and
                        // the last layout did not return 1.
                        if (currentStart < spanEndOffset && yOffset > 0 && layoutResult != 1) {
                            DocumentNode targetElement = document.getParagraph(currentStart);
                            DocumentNode preferred = targetElement;
                            boolean checkLeafIndex = true;

                            if (targetElement != null) {
                                try {
                                    // When the offset sits at or past the end of the paragraph
                                    // found for it, the paragraph one offset later is used
                                    // instead, but only if it begins exactly at the current
                                    // offset; near the document end the probe is held at the last
                                    // offset.
                                    if (currentStart >= targetElement.getEndOffset()) {
                                        long nextOffset = currentStart + 1;
                                        long docLength = document.getLength();
                                        if (nextOffset >= docLength) {
                                            nextOffset = Math.max(currentStart, docLength - 1);
                                        }
                                        DocumentNode atCurrent = document.getParagraph(nextOffset);
                                        if (atCurrent != null && atCurrent.getStartOffset() == currentStart) {
                                            if (debugEnabled) {
                                                long oldStart = targetElement.getStartOffset();
                                                long oldEnd = targetElement.getEndOffset();
                                                long newStart = atCurrent.getStartOffset();
                                                long newEnd = atCurrent.getEndOffset();
                                                StringBuilder bumpLog = new StringBuilder();
                                                bumpLog.append("layoutCell: boundary adjust paragraph from ")
                                                    .append(oldStart)
                                                    .append("-")
                                                    .append(oldEnd)
                                                    .append(" to ")
                                                    .append(newStart)
                                                    .append("-")
                                                    .append(newEnd);
                                                Log.d(TAG, bumpLog.toString());
                                            }
                                            preferred = atCurrent;
                                        }
                                    }
                                } catch (Throwable ignore) {
                                    // keep the node found at the offset and skip the leaf-index check
                                    preferred = targetElement;
                                    checkLeafIndex = false;
                                }
                            }

                            if (checkLeafIndex) {
                                try {
                                    if (preferred instanceof ParagraphElement) {
                                        ParagraphElement paraCheck = (ParagraphElement) preferred;
                                        // When no leaf of the paragraph covers the offset and the
                                        // offset is past the paragraph's start, the paragraph at
                                        // the later of offset + 1 and the paragraph's end is used,
                                        // if it starts at or after the offset.
                                        if (paraCheck.leaves.findIndex(currentStart) < 0 && currentStart > paraCheck.startOffset) {
                                            long nextProbe = Math.max(currentStart + 1, paraCheck.endOffset);
                                            long docEnd = document.getLength();
                                            if (nextProbe >= docEnd) {
                                                nextProbe = Math.max(currentStart, docEnd - 1);
                                            }
                                            DocumentNode nextValid = document.getParagraph(nextProbe);
                                            if (nextValid != null && nextValid.getStartOffset() >= currentStart) {
                                                if (debugEnabled) {
                                                    long paraStartOff = paraCheck.startOffset;
                                                    long paraEndOff = paraCheck.endOffset;
                                                    long nextStartOff = nextValid.getStartOffset();
                                                    long nextEndOff = nextValid.getEndOffset();
                                                    StringBuilder missLog = new StringBuilder();
                                                    missLog.append("layoutCell: leaf-index miss at offset=")
                                                        .append(currentStart)
                                                        .append(", switch para from ")
                                                        .append(paraStartOff)
                                                        .append("-")
                                                        .append(paraEndOff)
                                                        .append(" to ")
                                                        .append(nextStartOff)
                                                        .append("-")
                                                        .append(nextEndOff);
                                                    Log.d(TAG, missLog.toString());
                                                }
                                                preferred = nextValid;
                                            }
                                        }
                                    }
                                } catch (Throwable ignore) {
                                    // keep the paragraph chosen so far
                                }
                            }

                            // An element of the cell that begins exactly at the offset is
                            // preferred over any paragraph found above.
                            ElementList paraElements = cellSpan.elements;
                            int paraCount = paraElements.size;
                            for (int j = 0; j < paraCount; j++) {
                                DocumentNode candidate = paraElements.get(j);
                                if (candidate != null && candidate.getStartOffset() == currentStart) {
                                    preferred = candidate;
                                    break;
                                }
                            }
                            targetElement = preferred;

                            // No element at the offset ends the cell's layout, and anything left
                            // is handled by the deferral below.
                            if (targetElement == null) {
                                layoutResult = 0;
                                break;
                            }

                            ParagraphView paragraphView;
                            // Table elements get a table view and are laid out recursively; all
                            // other elements get a paragraph view.
                            if (targetElement instanceof TableElement) {
                                paragraphView = (ParagraphView) PoolFactory.createView(control, targetElement, null, 9);
                            } else {
                                paragraphView = (ParagraphView) PoolFactory.createView(control, targetElement, null, 5);
                            }

                            childBlock.addChild(paragraphView);
                            paragraphView.startOffset = currentStart;
                            paragraphView.x = leftPad;
                            paragraphView.y = paraY;

                            // The nested table runs with its own TableLayout built from a copy of
                            // the current style, starting fresh rather than as a continuation,
                            // inside the cell's content width and remaining height.
                            if (paragraphView.getType() == 9) {
                                TableLayout nestedLayout = new TableLayout(tableStyle);
                                layoutResult = nestedLayout.layoutTable(childBlock.getControl(), document, layoutBlock, layoutContext, layoutContext2, lineStyle, (TableView) paragraphView, currentStart, leftPad, paraY, cellContentWidth, yOffset, innerParaFlags, false);
                            } else {
                                ReaderControl paraControl = childBlock.getControl();
                                Attribute2 paraAttr = targetElement.getAttribute();
                                // Paragraph attributes are applied to the control and line style
                                // before the lines are broken.
                                AttributeUtil.applyParagraphAttributes(paraControl, lineStyle, paraAttr);
                                try {
                                    if (targetElement instanceof ParagraphElement) {
                                        ParagraphElement paraBoundary = (ParagraphElement) targetElement;
                                        ElementList boundaryElements = paraBoundary.leaves;
                                        if (boundaryElements != null && boundaryElements.size > 0) {
                                            long firstLeafStart = boundaryElements.get(0).getStartOffset();
                                            // An offset before the paragraph's first leaf moves
                                            // forward to that leaf; an offset that falls between
                                            // leaves moves forward to the next leaf that starts
                                            // after it.
                                            if (currentStart < firstLeafStart) {
                                                if (debugEnabled) {
                                                    StringBuilder adjustLog = new StringBuilder();
                                                    adjustLog.append("layoutCell: adjust startOffset from ").append(currentStart).append(" to firstLeafStart=").append(firstLeafStart);
                                                    Log.d(TAG, adjustLog.toString());
                                                }
                                                paragraphView.startOffset = firstLeafStart;
                                                currentStart = firstLeafStart;
                                            } else if (boundaryElements.findIndex(currentStart) < 0) {
                                                for (int k = 0; k < boundaryElements.size; k++) {
                                                    DocumentNode leafK = boundaryElements.get(k);
                                                    if (leafK != null && leafK.getStartOffset() >= currentStart) {
                                                        if (leafK.getStartOffset() != currentStart && debugEnabled) {
                                                            StringBuilder bumpLog2 = new StringBuilder();
                                                            bumpLog2.append("layoutCell: bump startOffset from ").append(currentStart).append(" to nextLeafStart=").append(leafK.getStartOffset());
                                                            Log.d(TAG, bumpLog2.toString());
                                                        }
                                                        currentStart = leafK.getStartOffset();
                                                        paragraphView.startOffset = currentStart;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable ignore) {
                                    // lay out from the current offset unchanged
                                }

                                // Breaks the paragraph into lines inside the cell's content box,
                                // starting at the adjusted offset.
                                layoutResult = LayoutHelper.breakLines(control, document, layoutContext, layoutContext2, lineStyle, paragraphView, currentStart, cellContentWidth, yOffset, innerParaFlags);
                            }

                            int paraHeight = paragraphView.getSize((byte) 1);
                            // A paragraph that produced lines is kept, and the cell's content
                            // height and position advance by its height; the next paragraph starts
                            // where it ended.
                            if (paragraphView.firstChild != null) {
                                if (layoutBlock.getViewCollector() != null) {
                                    layoutBlock.getViewCollector().add(paragraphView);
                                }
                                paraY += paraHeight;
                                contentHeight += paraHeight;
                                yOffset -= paraHeight;
                                long paraOldEnd = paragraphView.endOffset;
                                currentStart = paraOldEnd;
                                paragraphView.endOffset = currentStart;
                                if (debugEnabled) {
                                    if (paraOldEnd != currentStart) {
                                        Log.w(TAG, "layoutCell: paraView endOffset changed from " + paraOldEnd + " to " + currentStart);
                                    } else {
                                        Log.d(TAG, "layoutCell: redundant setEndOffset call, offset=" + currentStart);
                                    }
                                }
                                // Clears bit 0 so later paragraphs in this cell are not forced
                                // onto the page.
                                innerParaFlags &= ~1;
                                continue;
                            }
                            // A paragraph view with no lines is removed and the loop falls through
                            // to record where the cell stopped.
                            childBlock.removeChild(paragraphView);
                        }

                        // If content is left, the cell has positive width and the cell has no
                        // saved entry yet, its stop offset is saved under the cell index so the
                        // next page resumes there.
                        if (currentStart < spanEndOffset && !this.deferredCells.containsKey(expectedCells) && cellContentWidth > 0) {
                            LeafLink link = new LeafLink();
                            link.target = cellSpan;
                            link.nodeId = currentStart;
                            this.deferredCells.put(expectedCells, link);
                            this.hasDeferredCells = true;
                        }

                        long cellStart = childBlock.startOffset;
                        if (debugEnabled && currentStart == cellStart) {
                            long rangeStart = cellSpan.startOffset;
                            long endLayoutOffset = cellSpan.endOffset;
                            Log.w(TAG, "layoutCell: setting cell endOffset equals startOffset! offset=" + currentStart + ", cellElem range=" + rangeStart + "-" + endLayoutOffset);
                        }
                        // The cell's end is where its content stopped, and its height is the sum
                        // of the kept paragraphs.
                        childBlock.endOffset = currentStart;
                        childBlock.width = cellContentWidth;
                        childBlock.height = contentHeight;
                        break;
                    }
                } else {
                    // Placeholder cells still get the cell's style, insets and width, but a height
                    // of 0; on a continuation they are justified so they stretch to the row.
                    childBlock.justified = isBreakPages;
                    StyleSpan2 cellStyleSpan = (StyleSpan2) childBlock.element;
                    Attribute2 styleAttr = cellStyleSpan.attribute;
                    AttributeUtil.readTableStyle(tableStyle, styleAttr);
                    childBlock.paddingTop = tableStyle.paddingTop;
                    copyTableAttributes(childBlock, tableStyle);
                    childBlock.leftInset = tableStyle.leftMargin;
                    childBlock.topInset = tableStyle.topMargin;
                    childBlock.rightInset = tableStyle.rightMargin;
                    childBlock.bottomInset = tableStyle.bottomMargin;
                    childBlock.width = tableStyle.cellWidth - tableStyle.leftMargin - tableStyle.rightMargin;
                    childBlock.height = 0;
                    layoutResult = 0;
                }

                int widthContribution = childBlock.getSize((byte) 0);
                int heightContribution = childBlock.getSize((byte) 1);
                // Stays true only while every cell so far has zero height.
                allZeroHeight = allZeroHeight && heightContribution == 0;

                rowShifted += widthContribution;
                cellX += widthContribution;
                remainingWidth -= widthContribution;

                // Row height is the tallest non-chained cell, starting from the declared height
                // when it applies.
                if (!childBlock.chained) {
                    effectiveRowHeight = Math.max(effectiveRowHeight, heightContribution);
                }

                // Justified cells are queued so they can be stretched once the row's final height
                // is known.
                if (childBlock.justified) {
                    this.pendingBreakCells.add(childBlock);
                }

                maxCellHeight = Math.max(maxCellHeight, heightContribution);
                currentStart = childBlock.endOffset;
                expectedCells++;
            }

            // Non-chained cells shorter than the row are stretched to the row height less their
            // top and bottom insets, then aligned using their own attribute 12304, which is first
            // stored in the shared style because alignVertically reads it there.
            BlockLeaf trailingCell = (BlockLeaf) currentRow.firstChild;
            for (; trailingCell != null; trailingCell = (BlockLeaf) trailingCell.nextSibling) {
                if (!trailingCell.chained) {
                    int trailingHeight = trailingCell.getSize((byte) 1);
                    if (trailingHeight < effectiveRowHeight) {
                        trailingCell.height = effectiveRowHeight - trailingCell.topInset - trailingCell.bottomInset;
                        StyleSpan2 trailingStyle = (StyleSpan2) trailingCell.element;
                        if (trailingStyle != null) {
                            Attribute2 trailingAttr = trailingStyle.attribute;
                            int trailingVertAlign = trailingAttr.getValue((short) 12304, true);
                            if (trailingVertAlign == Integer.MIN_VALUE) {
                                trailingVertAlign = 0;
                            }
                            tableStyle.verticalAlign = (byte) trailingVertAlign;
                        }
                        alignVertically(trailingCell);
                    }
                }
            }

            if (rowEndOffset == currentRow.startOffset && debugEnabled) {
                StringBuilder sameLog2 = new StringBuilder();
                sameLog2.append("layoutRow: setting row endOffset equals startOffset! offset=").append(rowEndOffset);
                Log.w(TAG, sameLog2.toString());
            }

            // layoutResult here is that of the last cell handled in the row. When a break is cut
            // with at most 50 offsets left in an exact-height row on a normal pass, the row is
            // treated as complete, saved cells are dropped and the result becomes 0.
            if (layoutResult == 1) {
                int remainingLength = (int) (rowEndOffset - currentStart);
                if (rowHeightExact && !isBreakPages && remainingLength <= 50) {
                    if (debugEnabled) {
                        StringBuilder clipLog = new StringBuilder();
                        clipLog.append("layoutRow: BREAK_LIMIT+exact+tiny-remainder=").append(remainingLength).append(" - clip to prevent ghost page (startOffset=").append(currentStart).append(" maxEnd=").append(rowEndOffset).append(")");
                        Log.w(TAG, clipLog.toString());
                    }
                    currentRow.endOffset = rowEndOffset;
                    this.deferredCells.clear();
                    layoutResult = 0;
                } else {
                    if (debugEnabled) {
                        StringBuilder clampLog = new StringBuilder();
                        clampLog.append("layoutRow: BREAK_LIMIT - clamped endOffset to ").append(currentStart).append(" (was ").append(rowEndOffset).append("), remaining=").append(remainingLength).append(", rowHeightExact=").append(rowHeightExact).append(", isBreakPages=").append(isBreakPages);
                        Log.w(TAG, clampLog.toString());
                    }
                    // Otherwise the row ends where the last cell stopped, so the rest continues on
                    // the next page.
                    currentRow.endOffset = currentStart;
                }
            } else {
                // With no break, the row covers its whole element range.
                currentRow.endOffset = rowEndOffset;
            }

            currentRow.width = rowShifted;
            currentRow.height = effectiveRowHeight;
            // previousRow applies only to the first row of a call, so it is cleared after that
            // row.
            this.previousRow = null;

            int rowBoxHeight = currentRow.getSize((byte) 1);
            if (debugEnabled) {
                int leftover = totalHeight - rowBoxHeight;
                StringBuilder rowMergeLog = new StringBuilder();
                rowMergeLog.append("layoutTable: after layoutRow - rowHeight=").append(rowBoxHeight).append(", remainingSpan=").append(leftover).append(", keepOne=").append(keepOne);
                Log.d(TAG, rowMergeLog.toString());
            }

            // A row is kept when it has height and fits in what remains, or when keepOne forces
            // the first row onto the page even if it does not fit.
            if ((rowBoxHeight != 0 && totalHeight - rowBoxHeight >= 0) || keepOne) {
                // A kept row with saved cells becomes the row to resume on the next page.
                if ((layoutResult == 1 && this.deferredCells.size() > 0) || this.hasDeferredCells) {
                    this.breakRow = (TableRow) currentRow.element;
                }
                accWidth = Math.max(accWidth, currentRow.getSize((byte) 0));
                startOffset = currentRow.endOffset;
                tableHeight += rowBoxHeight;
                // After the first kept row, continuation rules and the forced row no longer apply.
                keepOne = false;
                rowY += rowBoxHeight;
                isBreakPages = false;
                rowView = currentRow;
                continue;
            }

            if (debugEnabled) {
                Log.w(TAG, "layoutTable: insufficient space for row - rowHeight=" + rowBoxHeight + ", remainingSpan=" + totalHeight + ", breaking to next page");
            }
            // A row that does not fit is dropped. If the row before it was cut inside a cell, that
            // row is resumed; otherwise this row starts the next page. Saved cells of this row are
            // dropped either way, since it will be laid out again in full.
            rowView = (LineView) currentRow.previous;
            if (rowView != null && hasBreakPages(rowView)) {
                rowIndex--;
                breakRow = (TableRow) rowView.element;
                removeDeferredCells(rowElement);
                if (debugEnabled) Log.d(TAG, "layoutTable: using previous row as break element");
            } else {
                breakRow = (TableRow) currentRow.element;
                removeDeferredCells(rowElement);
                if (debugEnabled) Log.d(TAG, "layoutTable: using current row as break element");
            }
            // The dropped row's view is removed from the table view, and the result 1 reports the
            // break.
            cropCounter.removeChild(currentRow);
            layoutResult = 1;
            break;
        }

        // Any cells still pending are stretched to the last kept row, which empties the list.
        layoutMergedCell(rowView, null, true);

        long tableEndOffset;
        // If no offset was consumed, the end is taken from the last row, or from the table's end
        // when no row was kept, so the view does not end at its own start.
        if (startOffset == cropCounter.startOffset) {
            if (rowView != null) {
                tableEndOffset = rowView.endOffset;
                if (debugEnabled) {
                    StringBuilder logMsg = new StringBuilder();
                    logMsg.append("layoutTable: startOffset equals tableStartOffset, using rowView.endOffset=")
                            .append(tableEndOffset)
                            .append(" instead of startOffset=")
                            .append(startOffset)
                            .append(", elem range=")
                            .append(tableElem.startOffset)
                            .append("-")
                            .append(tableElem.endOffset);
                    Log.w(TAG, logMsg.toString());
                }
            } else {
                tableEndOffset = tableElem.endOffset;
                if (debugEnabled) {
                    StringBuilder logMsg = new StringBuilder();
                    logMsg.append("layoutTable: startOffset equals tableStartOffset and rowView is null, using tableElem.endOffset=")
                            .append(tableEndOffset)
                            .append(" instead of startOffset=")
                            .append(startOffset)
                            .append(", elem range=")
                            .append(tableElem.startOffset)
                            .append("-")
                            .append(tableElem.endOffset);
                    Log.w(TAG, logMsg.toString());
                }
            }
        } else {
            tableEndOffset = startOffset;
        }

        // Width is the widest kept row, and height is the sum of kept row heights plus the bottom
        // of the last settled row.
        cropCounter.endOffset = tableEndOffset;
        cropCounter.width = accWidth;
        cropCounter.height = tableHeight;

        // Tables with a copied style, including every nested table, move right by the table's
        // scaled cell width attribute.
        if (tableStyle.isCopy) {
            int cellWidth = AttributeUtil.getCellWidth(tableElem.attribute);
            cropCounter.x += (int) (cellWidth * Constants.scale);
        } else if (layoutContext.viewType == 0) {
            byte verticalAlign = (byte) AttributeUtil.getVerticalAlign(tableElem.attribute);
            int freeSpace = availableWidth - accWidth;

            if (verticalAlign == 1 || verticalAlign == 2) {
                int offset = verticalAlign == 1 ? freeSpace / 2 : freeSpace;
                cropCounter.x += offset;
            } else {
                // With any other value, the left margin is taken back and the table's scaled cell
                // width attribute is added instead.
                int padding = tableStyle.leftMargin;
                cropCounter.x = cropCounter.x - padding + (int) (AttributeUtil.getCellWidth(tableElem.attribute) * Constants.scale);
            }
        }

        // Saves the last kept row, so the next call can see which cells of that row were already
        // finished.
        this.previousRow = rowView;
        return layoutResult;
    }
}
