package zalrorio.scan.pdf.scanner.free.view

import com.google.android.spw.system.beans.pagelist.APageListView
import com.google.android.spw.wp.control.Word

/**
 * Posted to a document's page list after a layout refresh: once the new pages have settled, it
 * lays the list out again and redraws its pages, unless the document shows another list by then.
 */
class ViewTaskRunnable(
    private val kind: Int,
    private val word: Word,
    private val listView: APageListView
) : Runnable {
    override fun run() {
        if (word.printWord?.listView !== listView) return
        listView.requestLayout()
        listView.refreshPages()
    }
}
