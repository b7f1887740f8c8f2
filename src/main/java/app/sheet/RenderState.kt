package app.sheet

import com.google.android.spw.ss.control.Spreadsheet
import com.google.android.spw.ss.model.baseModel.Sheet

/** The [sheet] shown in [sheetView], with the cell selected on it. */
class RenderState(@JvmField val sheet: Sheet?, @JvmField val sheetView: Spreadsheet?) {
    @JvmField var selectedRow = 0
    @JvmField var selectedCol = 0

    fun selectCell(row: Int, col: Int) {
        selectedRow = row
        selectedCol = col
    }

    /** Scrolls [sheetView] so that the cell at [row], [col] is at its top left. */
    fun scrollToCell(row: Int, col: Int) {
        val sheet = sheet ?: return
        var x = 0f
        for (c in 0 until col) if (!sheet.isColumnHidden(c)) x += sheet.getColumnPixelWidth(c)
        var y = 0f
        for (r in 0 until row) {
            val item = sheet.getRow(r)
            if (item != null && !item.isHidden()) y += item.height
        }
        sheetView?.scrollTo(x.toInt(), y.toInt())
    }
}
