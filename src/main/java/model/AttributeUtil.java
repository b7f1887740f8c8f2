package model;

import com.google.android.spw.system.ReaderControl;

import app.layout.box.TableStyle;
import app.view.LayoutContext2;
import constants.Constants;
import java.util.List;
import view.CharAttributes;
import view.LineStyle;

/**
 * Reads and writes the named attributes of a Word document's nodes. A character attribute is
 * read from the leaf's attributes first, then from its paragraph's; a missing one reads as the
 * default (12 pt, black, not bold, no underline, no highlight, list -1).
 */
public final class AttributeUtil {

    public static final AttributeUtil INSTANCE = new AttributeUtil();

    public static final short FONT_SIZE = 1;
    public static final short FONT_INDEX = 2;
    public static final short FONT_COLOR = 3;
    public static final short BOLD = 4;
    public static final short ITALIC = 5;
    public static final short STRIKE = 6;
    public static final short DOUBLE_STRIKE = 7;
    public static final short UNDERLINE = 8;
    public static final short UNDERLINE_COLOR = 9;
    public static final short BACKGROUND_COLOR = 10;
    public static final short HIGHLIGHT = 11;
    public static final short HYPERLINK_ID = 12;
    /** The id of the paragraph's style in StyleManager. */
    public static final short PARA_STYLE_ID = 4096;
    public static final short PARA_ALIGN = 4109;
    public static final short LEFT_INDENT = 4097;
    public static final short SPECIAL_INDENT = 4098;
    public static final short LIST_ID = 4099;
    public static final short LIST_LEVEL = 4100;
    public static final short LIST_RESTART = 4101;
    public static final short RIGHT_INDENT = 4102;
    public static final short SPACE_BEFORE = 4103;
    public static final short SPACE_AFTER = 4104;
    public static final short LINE_SPACING = 4105;
    public static final short KEEP_WITH_NEXT = 4106;
    public static final short TABLE_LEVEL = 4107;
    public static final short OUTLINE_LEVEL = 4108;
    public static final short NUMBER_VALUE = 4111;
    /** The width of a table cell, in twips. */
    public static final short CELL_WIDTH = 12288;
    /** A table cell's margins, in twips. */
    public static final short CELL_LEFT_MARGIN = 12289;
    public static final short CELL_TOP_MARGIN = 12290;
    public static final short CELL_RIGHT_MARGIN = 12291;
    public static final short CELL_BOTTOM_MARGIN = 12292;
    /** A table cell's vertical alignment: 0 top, 1 centre, 2 bottom. */
    public static final short CELL_VERTICAL_ALIGN = 12304;
    public static final short PAGE_WIDTH = 8192;
    public static final short PAGE_HEIGHT = 8193;
    public static final short PAGE_LEFT_MARGIN = 8194;
    public static final short PAGE_RIGHT_MARGIN = 8195;
    public static final short PAGE_TOP_MARGIN = 8196;
    public static final short PAGE_BOTTOM_MARGIN = 8197;
    public static final short PAGE_HEADER_MARGIN = 8198;
    public static final short PAGE_FOOTER_MARGIN = 8199;

    /**
     * The document's sections in offset order, when the layout is to look each page's section up
     * by offset (fillPageAttr); null or empty when every page takes the first section's.
     */
    public List<SectionElement> sectionElements;

    private AttributeUtil() {
    }

    public static AttributeUtil getInstance() {
        return INSTANCE;
    }

    private static int get(Attribute2 attr, short key, int defaultValue) {
        int value = attr == null ? Integer.MIN_VALUE : attr.getValue(key, true);
        return value == Integer.MIN_VALUE ? defaultValue : value;
    }

    /** The leaf's value under key, else the paragraph's, else defaultValue. */
    private static int get(Attribute2 paraAttr, Attribute2 leafAttr, short key, int defaultValue) {
        return get(leafAttr, key, get(paraAttr, key, defaultValue));
    }

    private static void set(Attribute2 attr, short key, int value) {
        attr.setAttribute(key, value);
    }

    /**
     * Fills attrs with the character formatting of a run: each value from the run's own
     * attributes (leafAttr), else from its paragraph's, else the default; the size is not scaled.
     */
    public static void applyCharAttributes(CharAttributes attrs, Attribute2 paraAttr, Attribute2 leafAttr) {
        attrs.fontSize = getFontSize(paraAttr, leafAttr);
        attrs.fontScale = 100f;
        attrs.fontIndex = getFontIndex(paraAttr, leafAttr);
        attrs.color = getFontColor(paraAttr, leafAttr);
        attrs.bold = isBold(paraAttr, leafAttr);
        attrs.italic = isItalic(paraAttr, leafAttr);
        attrs.strike = isStrike(paraAttr, leafAttr);
        attrs.underline = getUnderline(paraAttr, leafAttr);
        attrs.underlineColor = getUnderlineColor(paraAttr, leafAttr);
        attrs.highlight = getHighlight(paraAttr, leafAttr);
        attrs.backgroundColor = getBackgroundColor(paraAttr, leafAttr);
    }

    /**
     * Fills style with the layout attributes of a paragraph: indents and spacing turned from twips
     * into pixels, alignment, line spacing as a multiple (mode 0), and for a list paragraph its
     * list id and level (-1 when none); the number keeps the text's colour (Integer.MIN_VALUE).
     */
    public static void applyParagraphAttributes(ReaderControl control, LineStyle style, Attribute2 attr) {
        style.leftIndent = Math.round(getLeftIndent(attr) * Constants.scale);
        style.rightIndent = Math.round(getRightIndent(attr) * Constants.scale);
        style.specialIndent = Math.round(getSpecialIndent(attr) * Constants.scale);
        style.textIndent = style.leftIndent;
        style.spaceBefore = Math.round(getSpaceBefore(attr) * Constants.scale);
        style.spaceAfter = Math.round(getSpaceAfter(attr) * Constants.scale);
        style.alignment = getParaAlign(attr);
        style.spacingMode = 0;
        style.spacing = getLineSpacing(attr);
        style.listId = getListId(attr);
        style.listLevel = (byte) (style.listId >= 0 ? getListLevel(attr) : -1);
        style.numberColor = Integer.MIN_VALUE;
    }

    public static boolean hasAttribute(Attribute2 attr, short key) {
        return attr != null && attr.hasAttribute(key);
    }

    /** The font size in points; stored in hundredths of a point. */
    public static float getFontSize(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, FONT_SIZE, 1200) / 100f;
    }

    public static void setFontSize(Attribute2 attr, float size) {
        set(attr, FONT_SIZE, Math.round(size * 100));
    }

    /** The index of the font in the document's font table. */
    public static int getFontIndex(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, FONT_INDEX, 0);
    }

    public static void setFontIndex(Attribute2 attr, int index) {
        set(attr, FONT_INDEX, index);
    }

    /** The text colour as ARGB. */
    public static int getFontColor(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, FONT_COLOR, 0xFF000000);
    }

    public static void setFontColor(Attribute2 attr, int color) {
        set(attr, FONT_COLOR, color);
    }

    public static boolean isBold(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, BOLD, 0) == 1;
    }

    public static void setBold(Attribute2 attr, boolean bold) {
        set(attr, BOLD, bold ? 1 : 0);
    }

    public static boolean isItalic(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, ITALIC, 0) == 1;
    }

    public static void setItalic(Attribute2 attr, boolean italic) {
        set(attr, ITALIC, italic ? 1 : 0);
    }

    public static boolean isStrike(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, STRIKE, 0) == 1;
    }

    public static void setStrike(Attribute2 attr, boolean strike) {
        set(attr, STRIKE, strike ? 1 : 0);
    }

    public static boolean isDoubleStrike(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, DOUBLE_STRIKE, 0) == 1;
    }

    public static void setDoubleStrike(Attribute2 attr, boolean strike) {
        set(attr, DOUBLE_STRIKE, strike ? 1 : 0);
    }

    /** The underline type, 0 for none. */
    public static int getUnderline(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, UNDERLINE, 0);
    }

    public static void setUnderline(Attribute2 attr, int type) {
        set(attr, UNDERLINE, type);
    }

    /** Sets a single underline, or none. */
    public static void setUnderline(Attribute2 attr, boolean underline) {
        set(attr, UNDERLINE, underline ? 1 : 0);
    }

    public static int getUnderlineColor(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, UNDERLINE_COLOR, getFontColor(paraAttr, leafAttr));
    }

    public static void setUnderlineColor(Attribute2 attr, int color) {
        set(attr, UNDERLINE_COLOR, color);
    }

    /** The highlight colour as ARGB, -1 for none. */
    public static int getHighlight(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, HIGHLIGHT, -1);
    }

    public static void setHighlight(Attribute2 attr, int color) {
        set(attr, HIGHLIGHT, color);
    }

    /** The shading behind the text as ARGB, -1 for none. */
    public static int getBackgroundColor(Attribute2 paraAttr, Attribute2 leafAttr) {
        return get(paraAttr, leafAttr, BACKGROUND_COLOR, -1);
    }

    public static void setBackgroundColor(Attribute2 attr, int color) {
        set(attr, BACKGROUND_COLOR, color);
    }

    /** The index of the leaf's hyperlink, -1 for none. */
    public static int getHyperlinkId(Attribute2 attr) {
        return get(attr, HYPERLINK_ID, -1);
    }

    public static void setHyperlinkId(Attribute2 attr, int id) {
        set(attr, HYPERLINK_ID, id);
    }

    /** The paragraph's alignment: 0 left, 1 centre, 2 right, 3 justified. */
    public static int getParaAlign(Attribute2 attr) {
        return get(attr, PARA_ALIGN, 0);
    }

    public static void setAlignment(Attribute2 attr, int alignment) {
        set(attr, PARA_ALIGN, alignment);
    }

    public static void setLeftIndent(Attribute2 attr, int indent) {
        set(attr, LEFT_INDENT, indent);
    }

    /** The first-line indent (negative for a hanging indent). */
    public static int getSpecialIndent(Attribute2 attr) {
        return get(attr, SPECIAL_INDENT, 0);
    }

    public static void setSpecialIndent(Attribute2 attr, int indent) {
        set(attr, SPECIAL_INDENT, indent);
    }

    /** The id of the paragraph's list, -1 when it is in none. */
    /**
     * Reads the width, margins (twips) and vertical alignment that attr sets into style, the
     * sizes in layout units; what attr does not set keeps its value in style.
     */
    public static void readTableStyle(TableStyle style, Attribute2 attr) {
        if (attr == null) {
            return;
        }
        int value = attr.getValue(CELL_WIDTH, false);
        if (value != Integer.MIN_VALUE) {
            style.cellWidth = (int) (value * Constants.scale);
        }
        value = attr.getValue(CELL_LEFT_MARGIN, false);
        if (value != Integer.MIN_VALUE) {
            style.leftMargin = (int) (value * Constants.scale);
        }
        value = attr.getValue(CELL_TOP_MARGIN, false);
        if (value != Integer.MIN_VALUE) {
            style.topMargin = (int) (value * Constants.scale);
        }
        value = attr.getValue(CELL_RIGHT_MARGIN, false);
        if (value != Integer.MIN_VALUE) {
            style.rightMargin = (int) (value * Constants.scale);
        }
        value = attr.getValue(CELL_BOTTOM_MARGIN, false);
        if (value != Integer.MIN_VALUE) {
            style.bottomMargin = (int) (value * Constants.scale);
        }
        value = attr.getValue(CELL_VERTICAL_ALIGN, false);
        if (value != Integer.MIN_VALUE) {
            style.verticalAlign = (byte) value;
        }
    }

    /** The cell's width in twips, 0 when it sets none. */
    public static int getCellWidth(Attribute2 attr) {
        return get(attr, CELL_WIDTH, 0);
    }

    /** The cell's vertical alignment, 0 (top) when it sets none. */
    public static int getVerticalAlign(Attribute2 attr) {
        return get(attr, CELL_VERTICAL_ALIGN, 0);
    }

    public static int getListId(Attribute2 attr) {
        return get(attr, LIST_ID, -1);
    }

    public static void setListId(Attribute2 attr, int id) {
        set(attr, LIST_ID, id);
    }

    public static int getListLevel(Attribute2 attr) {
        return get(attr, LIST_LEVEL, 0);
    }

    public static void setListLevel(Attribute2 attr, int level) {
        set(attr, LIST_LEVEL, level);
    }

    /** Marks the paragraph's list to restart its numbering at value. */
    public static void setListRestart(Attribute2 attr, int value) {
        set(attr, LIST_RESTART, value);
    }

    /** The section's page width in twips (A4 when not read). */
    public static int getPageWidth(Attribute2 attr) {
        return get(attr, PAGE_WIDTH, 11906);
    }

    public static int getPageHeight(Attribute2 attr) {
        return get(attr, PAGE_HEIGHT, 16838);
    }

    public static int getLeftIndent(Attribute2 attr) {
        return get(attr, LEFT_INDENT, 0);
    }

    public static int getRightIndent(Attribute2 attr) {
        return get(attr, RIGHT_INDENT, 0);
    }

    public static void setRightIndent(Attribute2 attr, int indent) {
        set(attr, RIGHT_INDENT, indent);
    }

    /** 0 no first-line indent, 1 a first-line indent, 2 a hanging indent. */
    public static int getSpecialIndentType(Attribute2 attr) {
        int indent = getSpecialIndent(attr);
        return indent == 0 ? 0 : indent > 0 ? 1 : 2;
    }

    public static int getSpaceBefore(Attribute2 attr) {
        return get(attr, SPACE_BEFORE, 0);
    }

    public static void setSpaceBefore(Attribute2 attr, int space) {
        set(attr, SPACE_BEFORE, space);
    }

    public static int getSpaceAfter(Attribute2 attr) {
        return get(attr, SPACE_AFTER, 0);
    }

    public static void setSpaceAfter(Attribute2 attr, int space) {
        set(attr, SPACE_AFTER, space);
    }

    /** The line spacing as a multiple of single spacing; stored in hundredths. */
    public static float getLineSpacing(Attribute2 attr) {
        return get(attr, LINE_SPACING, 100) / 100f;
    }

    public static void setLineSpacing(Attribute2 attr, float spacing) {
        set(attr, LINE_SPACING, Math.round(spacing * 100));
    }

    public static int getKeepWithNext(Attribute2 attr) {
        return get(attr, KEEP_WITH_NEXT, 0);
    }

    public static void setKeepWithNext(Attribute2 attr, int keep) {
        set(attr, KEEP_WITH_NEXT, keep);
    }

    /** The heading level, -1 for body text. */
    public static int getOutlineLevel(Attribute2 attr) {
        return get(attr, OUTLINE_LEVEL, -1);
    }

    public static void setOutlineLevel(Attribute2 attr, int level) {
        set(attr, OUTLINE_LEVEL, level);
    }

    /** The nesting level of the table that holds the paragraph, -1 outside tables. */
    public static int getTableLevel(Attribute2 attr) {
        return get(attr, TABLE_LEVEL, -1);
    }

    /** Sets the number a list paragraph shows, -1 to number it from its list again. */
    public static void setNumberValue(Attribute2 attr, int value) {
        set(attr, NUMBER_VALUE, value);
    }

    /**
     * Sets the page size, margins and header/footer distances of geometry, in pixels, from a
     * section's attributes (twips); a missing one reads as A4 with 1-inch margins and a half-inch
     * header and footer.
     */
    public static void applyPageAttr(LayoutContext2 geometry, Attribute2 attr) {
        geometry.pageWidth = Math.round(getPageWidth(attr) * Constants.scale);
        geometry.pageHeight = Math.round(getPageHeight(attr) * Constants.scale);
        geometry.leftMargin = Math.round(get(attr, PAGE_LEFT_MARGIN, 1440) * Constants.scale);
        geometry.rightMargin = Math.round(get(attr, PAGE_RIGHT_MARGIN, 1440) * Constants.scale);
        geometry.topMargin = Math.round(get(attr, PAGE_TOP_MARGIN, 1440) * Constants.scale);
        geometry.bottomMargin = Math.round(get(attr, PAGE_BOTTOM_MARGIN, 1440) * Constants.scale);
        geometry.headerMargin = Math.round(get(attr, PAGE_HEADER_MARGIN, 720) * Constants.scale);
        geometry.footerMargin = Math.round(get(attr, PAGE_FOOTER_MARGIN, 720) * Constants.scale);
    }

    /**
     * The section of sectionElements that holds offset, with its page attributes applied to
     * geometry; null (geometry unchanged) when no section holds it.
     */
    public SectionElement fillPageAttr(long offset, LayoutContext2 geometry) {
        List<SectionElement> sections = sectionElements;
        if (sections == null) {
            return null;
        }
        for (SectionElement section : sections) {
            if (offset >= section.startOffset && offset < section.endOffset) {
                applyPageAttr(geometry, section.getAttribute());
                return section;
            }
        }
        return null;
    }
}
