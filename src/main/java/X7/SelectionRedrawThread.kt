package X7

import com.google.android.spw.ss.control.Spreadsheet

/**
 * The worker a spreadsheet starts for a new cell selection (ActionDispatcher kind 20), one at a
 * time: it redraws the sheet with its [cells] and then lets the next selection start a worker.
 */
class SelectionRedrawThread(private val sheet: Spreadsheet, val cells: Spreadsheet.Cells?) : Thread() {
    override fun run() {
        try {
            sheet.postInvalidate()
        } finally {
            sheet.d.set(false)
        }
    }
}
