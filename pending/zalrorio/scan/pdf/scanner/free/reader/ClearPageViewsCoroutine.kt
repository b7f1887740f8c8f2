package zalrorio.scan.pdf.scanner.free.reader

import lib.zj.pdfeditor.PageView

fun PDFReaderActivity.clearPageViews() {
    // Does nothing when there is no reader view. Only modified page views are reset.
    pdfReaderView?.let { reader ->
        reader.childViews.forEach { (key, entry) ->
            if (key.isModified && entry is PageView) {
                // Cancel a pending draw before dropping the cached bitmap and area.
                entry.drawTask?.let {
                    it.cancel()
                    entry.drawTask = null
                }
                entry.cachedBitmap = null
                entry.cachedArea = null
                entry.update(false, false)
                entry.refresh()
            }
        }
    }
}
