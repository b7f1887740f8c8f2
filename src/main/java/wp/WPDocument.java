package wp;

import java.util.ArrayList;
import java.util.HashMap;

import app.layout.table.TableElement;
import app.layout.table.TableRow;

import model.Document;
import model.DocumentNode;
import model.ElementList;
import model.ParagraphElement;
import model.SectionElement;
import model.TextLeaf;

/**
 * The Word document model the readers build: per area a list of paragraphs, the main text's
 * tables, one section with the page attributes, headers and footers, and for each paragraph the
 * index of the body element it was read from.
 */
public class WPDocument implements Document {

    /** The high bits of an offset that name its area; the main text is area 0. */
    public static final long AREA_MASK = 0xF000000000000000L;
    public static final long HEADER_AREA = 0x1000000000000000L;
    public static final long FOOTER_AREA = 0x2000000000000000L;

    /**
     * The notes by kind: elementLists[3] the footnotes and elementLists[4] the endnotes, as
     * NoteElements; the lower slots are not used.
     */
    public final ElementList[] elementLists = {null, null, null, new ElementList(), new ElementList()};

    /** The footnote references in the text, each {offset, note id}, in text order. */
    public final ArrayList<long[]> footnoteRefs = new ArrayList<>();

    /** The endnote references in the text, each {offset, note id}, in text order. */
    public final ArrayList<long[]> endnoteRefs = new ArrayList<>();

    /** Whether the first page has its own header and footer (subtype 0; the others use 1). */
    public boolean titlePage;

    private final HashMap<Long, ElementList> areas = new HashMap<>();
    private final HashMap<ParagraphElement, Integer> poiIndexes = new HashMap<>();
    private final SectionElement section = new SectionElement();
    private final ElementList sections = new ElementList();
    private final HashMap<Long, DocumentNode> headerFooters = new HashMap<>();
    private final ElementList tables = new ElementList();
    private long endOffset;

    public WPDocument() {
        areas.put(0L, new ElementList());
        sections.add(section);
    }

    @Override
    /** The end of the main text: the section's end, which the text editor moves as text is typed or deleted. */
    public long getLength() {
        return section.getEndOffset();
    }

    @Override
    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
        section.endOffset = endOffset;
    }

    @Override
    public ElementList getParagraphs(long area) {
        return areas.get(area & AREA_MASK);
    }

    @Override
    public int getParagraphCount(long area) {
        ElementList list = getParagraphs(area);
        return list == null ? 0 : list.size;
    }

    @Override
    public ParagraphElement getParagraph(int index, long area) {
        ElementList list = getParagraphs(area);
        return list == null ? null : (ParagraphElement) list.get(index);
    }

    @Override
    public int getParagraphIndex(long offset) {
        ElementList list = getParagraphs(offset);
        return list == null ? -1 : list.findIndex(offset);
    }

    @Override
    public ParagraphElement getParagraph(long offset) {
        int index = getParagraphIndex(offset);
        return index < 0 ? null : getParagraph(index, offset);
    }

    @Override
    public DocumentNode getElement(long offset) {
        DocumentNode table = (offset & AREA_MASK) == 0 ? tables.get(tables.findIndex(offset)) : null;
        return table != null ? table : getParagraph(offset);
    }

    @Override
    public TextLeaf getLeaf(long offset) {
        ParagraphElement paragraph = getParagraph(offset);
        return paragraph == null ? null : paragraph.getLeaf(offset);
    }

    @Override
    public SectionElement getSection(long offset) {
        return section;
    }

    @Override
    public ElementList getTables(long area) {
        return (area & AREA_MASK) == 0 ? tables : new ElementList();
    }

    @Override
    public int getRow(long offset) {
        TableElement table = (TableElement) tables.get(tables.findIndex(offset));
        return table == null ? -1 : table.rows.findIndex(offset);
    }

    @Override
    public int getColumn(long offset) {
        TableElement table = (TableElement) tables.get(tables.findIndex(offset));
        TableRow row = table == null ? null : (TableRow) table.rows.get(table.rows.findIndex(offset));
        return row == null ? -1 : row.cells.findIndex(offset);
    }

    @Override
    public ElementList getSectionElements(long area) {
        return sections;
    }

    @Override
    public DocumentNode getHeaderFooter(long area, byte subtype) {
        return headerFooters.get((area & AREA_MASK) | subtype);
    }

    /** Records the span [start, end) of a header or footer area as its subtype's content. */
    public void setHeaderFooter(long area, byte subtype, long start, long end) {
        SectionElement node = new SectionElement();
        node.startOffset = start;
        node.endOffset = end;
        headerFooters.put((area & AREA_MASK) | subtype, node);
    }

    @Override
    public void appendParagraph(ParagraphElement paragraph, long area) {
        ElementList list = areas.get(area & AREA_MASK);
        if (list == null) {
            list = new ElementList();
            areas.put(area & AREA_MASK, list);
        }
        list.add(paragraph);
        if ((area & AREA_MASK) == 0 && paragraph.endOffset > endOffset) {
            setEndOffset(paragraph.endOffset);
        }
    }

    /** Appends paragraph to the main text, read from the source file's body element poiIndex. */
    public void appendParagraph(ParagraphElement paragraph, int poiIndex) {
        appendParagraph(paragraph, 0L);
        poiIndexes.put(paragraph, poiIndex);
    }

    @Override
    public int getPoiIndex(long offset) {
        Integer index = poiIndexes.get(getParagraph(offset));
        return index == null ? -1 : index;
    }

    @Override
    public String getText(long start, long end) {
        StringBuilder text = new StringBuilder();
        ElementList list = getParagraphs(start);
        if (list == null) {
            return "";
        }
        for (int i = Math.max(0, list.findIndex(start)); i < list.size; i++) {
            ParagraphElement paragraph = (ParagraphElement) list.get(i);
            if (paragraph.startOffset >= end) {
                break;
            }
            for (int j = 0; j < paragraph.leaves.size; j++) {
                DocumentNode leaf = paragraph.leaves.get(j);
                long from = Math.max(start, leaf.startOffset);
                long to = Math.min(end, leaf.endOffset);
                if (from < to) {
                    String leafText = leaf.getText();
                    int a = (int) (from - leaf.startOffset);
                    int b = (int) Math.min(to - leaf.startOffset, leafText.length());
                    if (a < b) {
                        text.append(leafText, a, b);
                    }
                }
            }
        }
        return text.toString();
    }
}
