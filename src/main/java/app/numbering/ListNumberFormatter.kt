package app.numbering

import app.list.FontEntry
import list.SharedText
import view.LayoutContext

/**
 * Builds the number text of a list paragraph from its level's text: the characters 0 to 8 stand
 * for the current numbers of those levels, written in each level's number format; a bullet level
 * (format 0x17) keeps its text as it is.
 */
object ListNumberFormatter {

    /** The text for a paragraph at levelIndex, numbered from the level counters of the view. */
    @JvmStatic
    fun format(list: FontEntry, level: SharedText, paginator: LayoutContext, levelIndex: Int): String =
        build(list, level, levelIndex, paginator.viewType == 1, null)

    /** As format, with the paragraph's own number given as start. */
    @JvmStatic
    fun formatWithStart(list: FontEntry, level: SharedText, start: Int, levelIndex: Int): String =
        build(list, level, levelIndex, false, start)

    private fun build(list: FontEntry, level: SharedText, levelIndex: Int, alt: Boolean, start: Int?): String {
        if (level.numberFormat == 0x17) {
            return String(level.text)
        }
        val out = StringBuilder()
        for (ch in level.text) {
            val index = ch.code
            if (index >= 9) {
                out.append(ch)
                continue
            }
            val owner = list.getLevel(index) ?: continue
            val count = if (alt) owner.counterAlt else owner.counter
            // The paragraph's own level has not been counted yet; a level above it already
            // counted the paragraph that opened it.
            val number = when {
                index == levelIndex -> start ?: owner.startAt + count
                else -> owner.startAt + Math.max(count - 1, 0)
            }
            out.append(formatNumber(number, owner.numberFormat))
        }
        return out.toString()
    }

    /** number in format: 1 and 2 Roman, 3 and 4 letters (27 is AA), any other decimal. */
    @JvmStatic
    fun formatNumber(number: Int, format: Int): String = when (format) {
        1 -> roman(number)
        2 -> roman(number).lowercase()
        3 -> letters(number)
        4 -> letters(number).lowercase()
        else -> number.toString()
    }

    private fun roman(number: Int): String {
        if (number <= 0) return number.toString()
        val values = intArrayOf(1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1)
        val symbols = arrayOf("M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I")
        var rest = number
        val out = StringBuilder()
        for (i in values.indices) {
            while (rest >= values[i]) {
                out.append(symbols[i])
                rest -= values[i]
            }
        }
        return out.toString()
    }

    private fun letters(number: Int): String {
        if (number <= 0) return number.toString()
        val letter = 'A' + (number - 1) % 26
        return letter.toString().repeat((number - 1) / 26 + 1)
    }
}
