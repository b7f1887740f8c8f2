package view

/**
 * The paragraph attributes a line is laid out with: indents, spacing before and after, line
 * spacing, alignment and the list (number or bullet) the paragraph belongs to. A negative list id,
 * level or bullet index means none.
 */
open class LineStyle {
    @JvmField var leftIndent = 0
    @JvmField var rightIndent = 0
    @JvmField var specialIndent = 0
    @JvmField var textIndent = 0
    @JvmField var spaceBefore = 0
    @JvmField var spaceAfter = 0
    @JvmField var reservedHeight = 0
    @JvmField var alignment = 0
    @JvmField var startMark = -1
    @JvmField var endMark = -1
    @JvmField var spacingMode = 0
    @JvmField var spacing = 0f
    @JvmField var listId = -1
    @JvmField var listLevel: Byte = -1
    @JvmField var bulletIndex = -1
    @JvmField var numberIndent = 0
    @JvmField var numberFontIndex = -1
    @JvmField var numberColor = -1

    /** The line spacing mode under its other name. */
    var lineSpaceType: Int
        get() = spacingMode
        set(value) { spacingMode = value }

    /** The line spacing value under its other name. */
    var lineSpaceValue: Float
        get() = spacing
        set(value) { spacing = value }
}
