/*
 * Decides visibility for auto-hidden navigation views. Both views need more than one page, and a
 * missing adapter counts as zero pages. The container is also hidden while the sign flow is
 * active.
 */
package pdfpreview

import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.reader.AutoHideViewController.VisibilityCondition

class PageNavigationCallback(private val activity: PDFPreviewActivity) : VisibilityCondition {
    override fun isPrimaryAllowed(): Boolean {
        val count = activity.pageAdapter?.pages?.size ?: 0
        return count > 1
    }

    override fun isContainerAllowed(): Boolean {
        val count = activity.pageAdapter?.pages?.size ?: 0
        return count > 1 && !activity.isSignFlowActive()
    }
}
