/*
 * Reacts to sign-page state changes. suspendSign clears the busy flag, records the sign button's
 * enabled state and disables it, and restoreSignButton puts that state back, so they must run in
 * that order. Page counters update only for multi-page documents.
 */
package pdfpreview

import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import signpage.SignPageController

class SignStateListener(private val activity: PDFPreviewActivity) : SignPageController.SignStateCallbacks {
    override fun restoreSignButton() {
        activity.signButton.isEnabled = activity.signEnabledBefore
    }

    override fun updatePageCounter(page: Int, total: Int) {
        if (total > 1) {
            activity.pageNumberTop?.text = "$page"
            activity.pageTotalTop?.text = "$total"
            activity.pageNumberBottom?.text = "$page"
            activity.pageTotalBottom?.text = "$total"
        }
    }

    override fun suspendSign() {
        activity.isBusy = false
        activity.signEnabledBefore = activity.signButton.isEnabled
        activity.signButton.isEnabled = false
    }
}
