package app.wps.preview

import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

/** Gives the edit popup the document screen whose scroll handle holds the page list. */
fun interface WpsScrollStateProvider {
    fun getHost(): Host

    /** A document screen with its scroll handle, null before the document is laid out. */
    interface Host {
        val scrollHandleView: WPSViewerScrollHandleInter?
    }
}
