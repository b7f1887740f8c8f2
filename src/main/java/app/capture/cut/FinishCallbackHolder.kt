/*
 * Wraps the capture activity for tryAcquireCapture, called from finishCapture.
 */
package app.capture.cut

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity

class FinishCallbackHolder(
    val activity: CaptureCutAddActivity,
)
