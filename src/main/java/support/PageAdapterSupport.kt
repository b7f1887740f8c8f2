package support

import lib.zj.pdfeditor.PDFPageAdapter
import lib.zj.pdfeditor.PDFPageView

/**
 * Page listener of a reader that only shows pages: a new page needs nothing more.
 */
class PageAdapterSupport : PDFPageAdapter.PageListener {
    override fun onPageCreated(pageView: PDFPageView) = Unit
}
