/*
 * For each child page view whose key is marked edited, clears the page and redraws it, and does
 * nothing when there is no reader view.
 */
package zalrorio.scan.pdf.scanner.free.reader

import lib.zj.pdfeditor.PageView

fun PDFReaderActivity.clearPageViews() {
    pdfReaderView?.let { reader ->
        reader.childViews.forEach { (key, entry) ->
            if (key.isEdited && entry is PageView) {
                // Cancel and drop any running draw before the page is cleared and rendered again.
                entry.drawTask?.let {
                    it.cancel()
                    entry.drawTask = null
                }
                entry.clearPage()
                entry.render(false, false)
                entry.refreshView()
            }
        }
    }
}
