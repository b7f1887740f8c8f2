package com.google.android.spw.fc.doc;

import com.google.android.spw.system.AbortReaderError;
import com.google.android.spw.system.DocumentReader;
import com.google.android.spw.system.ReaderControl;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TableWidthType;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabStop;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabs;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.document.StyleManager;
import app.layout.table.StyleSpan2;
import app.layout.table.TableElement;
import app.layout.table.TableRow;
import constants.Constants;
import fonts.FontCatalog;
import model.Attribute2;
import model.AttributeUtil;
import model.ElementList;
import model.ParagraphElement;
import model.TextLeaf;
import wp.WPDocument;

/**
 * Reads a .docx into the Word model with POI: each body paragraph, and each paragraph of a
 * table's cells (marked with its table level, and held by the table's rows and cells too),
 * becomes a paragraph of runs with their character formats, remembering the index of the body
 * element it came from; headers and footers go to their own areas. parseByStream opens the file as a stream instead of a package file;
 * filterStream also drops the characters that XML does not allow from the package's XML parts
 * first (FileParseThread's retry for malformed files).
 */
public class DOCXReader implements DocumentReader {

    private ReaderControl control;
    private final String filePath;
    private final boolean parseByStream;
    private final boolean filterStream;
    private volatile boolean aborted;
    private boolean finished;
    private WPDocument document;
    /** The int id of each paragraph style of the document, by its name in the file. */
    private final HashMap<String, Integer> styleIds = new HashMap<>();

    public DOCXReader(ReaderControl control, String filePath, boolean parseByStream, boolean filterStream) {
        this.control = control;
        this.filePath = filePath;
        this.parseByStream = parseByStream;
        this.filterStream = filterStream;
    }

    @Override
    public Object getModel() throws Exception {
        if (document != null) {
            return document;
        }
        WPDocument doc = new WPDocument();
        try (XWPFDocument source = open(new File(filePath))) {
            readSection(source, doc);
            clearStyles();
            long offset = 0;
            int index = 0;
            for (IBodyElement element : source.getBodyElements()) {
                if (element instanceof XWPFParagraph) {
                    offset = readParagraph((XWPFParagraph) element, -1, doc, offset, 0L, index, null);
                } else if (element instanceof XWPFTable) {
                    offset = readTable((XWPFTable) element, 0, doc, offset, 0L, index, null);
                }
                index++;
            }
            if (offset == 0) {
                TXTReader.appendLine(doc, "", 0);
            }
            XWPFHeaderFooterPolicy policy = source.getHeaderFooterPolicy();
            if (policy != null) {
                long header = WPDocument.HEADER_AREA;
                header = readHeaderFooter(policy.getFirstPageHeader(), WPDocument.HEADER_AREA, (byte) 0, doc, header);
                readHeaderFooter(policy.getDefaultHeader(), WPDocument.HEADER_AREA, (byte) 1, doc, header);
                long footer = WPDocument.FOOTER_AREA;
                footer = readHeaderFooter(policy.getFirstPageFooter(), WPDocument.FOOTER_AREA, (byte) 0, doc, footer);
                readHeaderFooter(policy.getDefaultFooter(), WPDocument.FOOTER_AREA, (byte) 1, doc, footer);
            }
        }
        document = doc;
        finished = true;
        return doc;
    }

    private XWPFDocument open(File file) throws IOException, InvalidFormatException {
        if (filterStream) {
            return new XWPFDocument(OPCPackage.open(filterXml(file)));
        }
        if (parseByStream) {
            try (InputStream in = new FileInputStream(file)) {
                return new XWPFDocument(in);
            }
        }
        return new XWPFDocument(OPCPackage.open(file, PackageAccess.READ));
    }

    /** The package with characters outside XML 1.0's range removed from its XML parts. */
    private static InputStream filterXml(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                byte[] data = readAll(in);
                String name = entry.getName();
                if (name.endsWith(".xml") || name.endsWith(".rels")) {
                    String xml = new String(data, StandardCharsets.UTF_8);
                    data = xml.replaceAll("[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\\uD800-\\uDBFF\\uDC00-\\uDFFF]", "")
                            .getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
                out.closeEntry();
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Page size and margins of the document's last section. */
    private static void readSection(XWPFDocument source, WPDocument doc) {
        CTSectPr sectPr = source.getDocument().getBody().getSectPr();
        Attribute2 attr = new Attribute2();
        if (sectPr != null && sectPr.getPgSz() != null) {
            CTPageSz size = sectPr.getPgSz();
            if (size.getW() instanceof BigInteger) {
                attr.setAttribute(AttributeUtil.PAGE_WIDTH, ((BigInteger) size.getW()).intValue());
            }
            if (size.getH() instanceof BigInteger) {
                attr.setAttribute(AttributeUtil.PAGE_HEIGHT, ((BigInteger) size.getH()).intValue());
            }
        }
        if (sectPr != null && sectPr.getPgMar() != null) {
            CTPageMar margin = sectPr.getPgMar();
            setTwips(attr, AttributeUtil.PAGE_LEFT_MARGIN, margin.getLeft());
            setTwips(attr, AttributeUtil.PAGE_RIGHT_MARGIN, margin.getRight());
            setTwips(attr, AttributeUtil.PAGE_TOP_MARGIN, margin.getTop());
            setTwips(attr, AttributeUtil.PAGE_BOTTOM_MARGIN, margin.getBottom());
            setTwips(attr, AttributeUtil.PAGE_HEADER_MARGIN, margin.getHeader());
            setTwips(attr, AttributeUtil.PAGE_FOOTER_MARGIN, margin.getFooter());
        }
        doc.getSection(0L).attribute = attr;
        doc.titlePage = sectPr != null && sectPr.isSetTitlePg();
    }

    /** Sets key to a twips value that the schema gives as a number (a unit string is left unset). */
    private static void setTwips(Attribute2 attr, short key, Object value) {
        if (value instanceof BigInteger) {
            attr.setAttribute(key, ((BigInteger) value).intValue());
        }
    }

    /** Reads a header or footer into area from offset and records it; returns the next offset. */
    private long readHeaderFooter(XWPFHeaderFooter source, long area, byte subtype, WPDocument doc, long offset) {
        if (source == null) {
            return offset;
        }
        long start = offset;
        for (IBodyElement element : source.getBodyElements()) {
            if (element instanceof XWPFParagraph) {
                offset = readParagraph((XWPFParagraph) element, -1, doc, offset, area, -1, null);
            } else if (element instanceof XWPFTable) {
                offset = readTable((XWPFTable) element, 0, doc, offset, area, -1, null);
            }
        }
        if (offset > start) {
            doc.setHeaderFooter(area, subtype, start, offset);
        }
        return offset;
    }

    /**
     * Reads table as a TableElement of rows and cells whose paragraphs also go into the area's
     * paragraphs; a nested table's paragraphs also belong to the cell that holds it.
     */
    private long readTable(XWPFTable table, int level, WPDocument doc, long offset, long area, int index,
                           StyleSpan2 outerCell) {
        TableElement element = new TableElement();
        element.startOffset = offset;
        element.attribute = new Attribute2();
        for (XWPFTableRow row : table.getRows()) {
            TableRow tableRow = new TableRow();
            tableRow.startOffset = offset;
            tableRow.attribute = new Attribute2();
            for (XWPFTableCell cell : row.getTableCells()) {
                StyleSpan2 tableCell = new StyleSpan2();
                tableCell.startOffset = offset;
                tableCell.attribute = new Attribute2();
                readCellAttributes(table, cell, tableCell.attribute);
                for (IBodyElement body : cell.getBodyElements()) {
                    if (body instanceof XWPFParagraph) {
                        offset = readParagraph((XWPFParagraph) body, level, doc, offset, area, index, tableCell);
                    } else if (body instanceof XWPFTable) {
                        offset = readTable((XWPFTable) body, level + 1, doc, offset, area, index, tableCell);
                    }
                }
                tableCell.endOffset = offset;
                tableRow.cells.add(tableCell);
            }
            tableRow.endOffset = offset;
            element.rows.add(tableRow);
        }
        element.endOffset = offset;
        if (outerCell != null) {
            for (int i = 0; i < element.rows.size; i++) {
                ElementList cells = ((TableRow) element.rows.get(i)).cells;
                for (int j = 0; j < cells.size; j++) {
                    ElementList paragraphs = ((StyleSpan2) cells.get(j)).elements;
                    for (int k = 0; k < paragraphs.size; k++) {
                        outerCell.elements.add(paragraphs.get(k));
                    }
                }
            }
        } else if (area == 0L) {
            doc.getTables(0L).add(element);
        }
        return offset;
    }

    /** The cell's width (when given in twips), the table's cell margins and the cell's vertical alignment. */
    private static void readCellAttributes(XWPFTable table, XWPFTableCell cell, Attribute2 attr) {
        if (cell.getWidthType() == TableWidthType.DXA && cell.getWidth() > 0) {
            attr.setAttribute(AttributeUtil.CELL_WIDTH, cell.getWidth());
        }
        attr.setAttribute(AttributeUtil.CELL_LEFT_MARGIN, table.getCellMarginLeft());
        attr.setAttribute(AttributeUtil.CELL_TOP_MARGIN, table.getCellMarginTop());
        attr.setAttribute(AttributeUtil.CELL_RIGHT_MARGIN, table.getCellMarginRight());
        attr.setAttribute(AttributeUtil.CELL_BOTTOM_MARGIN, table.getCellMarginBottom());
        XWPFTableCell.XWPFVertAlign align = cell.getVerticalAlignment();
        if (align == XWPFTableCell.XWPFVertAlign.CENTER) {
            attr.setAttribute(AttributeUtil.CELL_VERTICAL_ALIGN, 1);
        } else if (align == XWPFTableCell.XWPFVertAlign.BOTTOM) {
            attr.setAttribute(AttributeUtil.CELL_VERTICAL_ALIGN, 2);
        }
    }

    /** Forgets the styles of the last document read, as this one's are registered when used. */
    private void clearStyles() {
        StyleManager.getInstance().clear();
        styleIds.clear();
    }

    /**
     * The id of the paragraph's style in StyleManager, registering the style with its tab stops
     * the first time it is used; null when the paragraph names no style the document has.
     */
    private Integer styleId(XWPFParagraph paragraph) {
        String name = paragraph.getStyleID();
        if (name == null) {
            return null;
        }
        Integer id = styleIds.get(name);
        XWPFStyles styles = paragraph.getDocument().getStyles();
        if (id == null && styles != null && styles.getStyle(name) != null) {
            id = styleIds.size();
            styleIds.put(name, id);
            Attribute2 attr = new Attribute2();
            CTStyle style = styles.getStyle(name).getCTStyle();
            if (style.getPPr() != null) {
                readTabStops(style.getPPr().getTabs(), attr);
            }
            StyleManager.getInstance().addStyle(new StyleManager.Style(id, attr));
        }
        return id;
    }

    /** The tab stops, in layout units, and their leaders (0 none, then dot, hyphen, underscore...). */
    private static void readTabStops(CTTabs tabs, Attribute2 attr) {
        if (tabs == null) {
            return;
        }
        List<CTTabStop> list = tabs.getTabList();
        int[] stops = new int[list.size()];
        int[] leaders = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            CTTabStop tab = list.get(i);
            Object pos = tab.getPos();
            stops[i] = pos instanceof BigInteger ? Math.round(((BigInteger) pos).intValue() * Constants.scale) : -1;
            leaders[i] = tab.getLeader() == null ? 0 : tab.getLeader().intValue() - 1;
        }
        attr.tabStops = stops;
        attr.tabLeaders = leaders;
    }

    private long readParagraph(XWPFParagraph source, int tableLevel, WPDocument doc, long offset, long area, int index,
                               StyleSpan2 cell) {
        if (aborted) {
            throw new AbortReaderError("abort Reader");
        }
        ParagraphElement paragraph = new ParagraphElement();
        paragraph.startOffset = offset;
        paragraph.endOffset = offset;
        Attribute2 attr = new Attribute2();
        paragraph.attribute = attr;
        AttributeUtil.setAlignment(attr, alignment(source.getAlignment()));
        Integer styleId = styleId(source);
        if (styleId != null) {
            attr.setAttribute(AttributeUtil.PARA_STYLE_ID, styleId);
        }
        if (source.getCTP().getPPr() != null) {
            readTabStops(source.getCTP().getPPr().getTabs(), attr);
        }
        if (source.getIndentationLeft() > 0) {
            AttributeUtil.setLeftIndent(attr, source.getIndentationLeft());
        }
        if (source.getIndentationRight() > 0) {
            AttributeUtil.setRightIndent(attr, source.getIndentationRight());
        }
        if (source.getIndentationFirstLine() > 0) {
            AttributeUtil.setSpecialIndent(attr, source.getIndentationFirstLine());
        } else if (source.getIndentationHanging() > 0) {
            AttributeUtil.setSpecialIndent(attr, -source.getIndentationHanging());
        }
        if (source.getSpacingBefore() > 0) {
            AttributeUtil.setSpaceBefore(attr, source.getSpacingBefore());
        }
        if (source.getSpacingAfter() > 0) {
            AttributeUtil.setSpaceAfter(attr, source.getSpacingAfter());
        }
        if (source.getSpacingBetween() > 0) {
            AttributeUtil.setLineSpacing(attr, (float) source.getSpacingBetween());
        }
        if (source.getNumID() != null) {
            AttributeUtil.setListId(attr, source.getNumID().intValue());
            AttributeUtil.setListLevel(attr, source.getNumIlvl() == null ? 0 : source.getNumIlvl().intValue());
        }
        if (tableLevel >= 0) {
            attr.setAttribute(AttributeUtil.TABLE_LEVEL, tableLevel);
        }
        for (XWPFRun run : source.getRuns()) {
            String text = run.text();
            if (text == null || text.isEmpty()) {
                continue;
            }
            offset = addLeaf(paragraph, text, runAttribute(run), offset);
        }
        // The paragraph mark: its own leaf when the paragraph has no text, else the last run's.
        TextLeaf last = paragraph.leaves.size == 0 ? null : paragraph.getLeaf(paragraph.leaves.size - 1);
        if (last == null) {
            Attribute2 mark = new Attribute2();
            AttributeUtil.setFontSize(mark, 12.0f);
            offset = addLeaf(paragraph, "\n", mark, offset);
        } else {
            last.setText(last.getText() + "\n");
            last.endOffset++;
            paragraph.endOffset++;
            offset++;
        }
        if (area == 0L) {
            doc.appendParagraph(paragraph, index);
        } else {
            doc.appendParagraph(paragraph, area);
        }
        if (cell != null) {
            cell.elements.add(paragraph);
        }
        return offset;
    }

    private static long addLeaf(ParagraphElement paragraph, String text, Attribute2 attr, long offset) {
        TextLeaf leaf = new TextLeaf(text);
        leaf.startOffset = offset;
        leaf.endOffset = offset + text.length();
        leaf.attribute = attr;
        paragraph.addLeaf(leaf);
        return leaf.endOffset;
    }

    private static Attribute2 runAttribute(XWPFRun run) {
        Attribute2 attr = new Attribute2();
        Double size = run.getFontSizeAsDouble();
        AttributeUtil.setFontSize(attr, size == null ? 12.0f : size.floatValue());
        String font = run.getFontFamily();
        if (font != null) {
            AttributeUtil.setFontIndex(attr, FontCatalog.getInstance().getFontIndex(font));
        }
        String color = run.getColor();
        if (color != null && color.matches("[0-9A-Fa-f]{6}")) {
            AttributeUtil.setFontColor(attr, 0xFF000000 | Integer.parseInt(color, 16));
        }
        AttributeUtil.setBold(attr, run.isBold());
        AttributeUtil.setItalic(attr, run.isItalic());
        if (run.isStrikeThrough()) {
            AttributeUtil.setStrike(attr, true);
        }
        if (run.isDoubleStrikeThrough()) {
            AttributeUtil.setDoubleStrike(attr, true);
        }
        UnderlinePatterns underline = run.getUnderline();
        if (underline != null && underline != UnderlinePatterns.NONE) {
            AttributeUtil.setUnderline(attr, underline.getValue());
        }
        if (run.isHighlighted()) {
            AttributeUtil.setHighlight(attr, highlight(run.getTextHighlightColor().toString()));
        }
        return attr;
    }

    /** 0 left, 1 centre, 2 right, 3 justified. */
    private static int alignment(ParagraphAlignment alignment) {
        switch (alignment) {
            case CENTER:
                return 1;
            case RIGHT:
            case END:
                return 2;
            case BOTH:
            case DISTRIBUTE:
                return 3;
            default:
                return 0;
        }
    }

    /** The ARGB of one of Word's named highlight colours (yellow for any other name). */
    private static int highlight(String name) {
        switch (name) {
            case "black": return 0xFF000000;
            case "blue": return 0xFF0000FF;
            case "cyan": return 0xFF00FFFF;
            case "green": return 0xFF00FF00;
            case "magenta": return 0xFFFF00FF;
            case "red": return 0xFFFF0000;
            case "white": return 0xFFFFFFFF;
            case "darkBlue": return 0xFF000080;
            case "darkCyan": return 0xFF008080;
            case "darkGreen": return 0xFF008000;
            case "darkMagenta": return 0xFF800080;
            case "darkRed": return 0xFF800000;
            case "darkYellow": return 0xFF808000;
            case "darkGray": return 0xFF808080;
            case "lightGray": return 0xFFC0C0C0;
            default: return 0xFFFFFF00;
        }
    }

    @Override
    public ReaderControl getControl() {
        return control;
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    /** The whole file is read by getModel, so nothing is left to read in the background. */
    @Override
    public void backReader() {
    }

    @Override
    public boolean isReaderFinish() {
        return finished;
    }

    @Override
    public boolean searchContent(File file, String query) throws InvalidFormatException, IOException {
        try (XWPFDocument source = new XWPFDocument(OPCPackage.open(file, PackageAccess.READ))) {
            for (XWPFParagraph paragraph : source.getParagraphs()) {
                if (paragraph.getText().contains(query)) {
                    return true;
                }
            }
            for (XWPFTable table : source.getTables()) {
                if (table.getText().contains(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void abortReader() {
        aborted = true;
    }

    @Override
    public void dispose() {
        control = null;
        document = null;
    }
}
