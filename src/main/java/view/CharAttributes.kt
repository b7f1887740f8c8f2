package view

/**
 * The character attributes of a text run: font, size, colours, bold/italic/underline/strike and
 * highlight, with the values an edit set (…Edit, …Edited, …Saved), the values found in the
 * document itself (explicit…) and the values last used to draw (cached…). A colour of -1 or
 * Int.MIN_VALUE and a size of -1 mean unset.
 */
open class CharAttributes : Cloneable {
    @JvmField var fontIndex = -1
    @JvmField var fontSize = 0f
    @JvmField var fontScale = -1f
    @JvmField var scaledSize = 0f
    @JvmField var overrideFontSize = 0f
    @JvmField var color = -1
    @JvmField var fontColor = -1
    @JvmField var backgroundColor = -1
    @JvmField var bold = false
    @JvmField var italic = false
    @JvmField var strike = false
    @JvmField var strikethrough = false
    @JvmField var strikeExtra = 0
    @JvmField var superscript = 0
    @JvmField var underline = 0
    @JvmField var underlineStyle = 0
    @JvmField var underlineType = 0
    @JvmField var underlineColor = -1
    @JvmField var underlineCopy = 0
    @JvmField var underlineWidth = 0
    @JvmField var underlineWidthCopy = 0
    @JvmField var decorationType = 0
    @JvmField var decorationColor = -1
    @JvmField var highlight = -1
    @JvmField var highlightColor = -1
    @JvmField var highlightValue = -1

    @JvmField var highlightEdit = -1
    @JvmField var highlightedColorEdit = -1
    @JvmField var underlineEdit = 0
    @JvmField var underlineTypeEdit = 0
    @JvmField var fontColorEdit = Int.MIN_VALUE
    @JvmField var fontColorSaved = Int.MIN_VALUE
    @JvmField var fontSizeEdit = -1f
    @JvmField var fontSizeSaved = -1f
    @JvmField var fontSizeEdited = false
    @JvmField var boldEdit = false
    @JvmField var boldEdited = false
    @JvmField var italicEdit = false
    @JvmField var italicEdited = false
    @JvmField var strikeEdit = false
    @JvmField var strikeEdited = false
    @JvmField var isBoldEdit = false
    @JvmField var isItalicEdit = false
    @JvmField var isStrikeThroughEdit = false

    @JvmField var explicitBold = false
    @JvmField var explicitItalic = false
    @JvmField var explicitFontColor = Int.MIN_VALUE
    @JvmField var explicitFontSize = -1f

    @JvmField var cachedFontId = -1
    @JvmField var cachedSize = 0
    @JvmField var cachedBold = false
    @JvmField var cachedItalic = false
    @JvmField var cachedUnderline = false
    @JvmField var cachedColor = Int.MIN_VALUE
    @JvmField var cachedScale = -1f
    @JvmField var cachedWidth = -1f

    @JvmField var hitIndex = -1
    @JvmField var hitCount = 0
    @JvmField var value = 0
    @JvmField var baseValue = 0
    @JvmField var modified = false
    @JvmField var selected = false
    @JvmField var highlighted = false
    @JvmField var needsLayout = false
    /** The outline a shape leaf draws over its run: 0 ellipse, 1 rectangle, 2 triangle, 3 diamond; -1 none. */
    @JvmField var shape = -1

    /** A copy with every value of this one. */
    public override fun clone(): CharAttributes = super.clone() as CharAttributes
}
