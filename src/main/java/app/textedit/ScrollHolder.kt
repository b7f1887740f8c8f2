package app.textedit

import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

/**
 * A Word preview that holds the viewer's scroll handle and is told when a scroll of its pages
 * has settled.
 */
interface ScrollHolder {
    val scrollHandle: WPSViewerScrollHandleInter?

    fun setScrolling(scrolling: Boolean)
}
