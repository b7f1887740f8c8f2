/*
 * Plain holder that keeps a reference to one capture activity.
 */
package app.capture.cut

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

class CaptureActivityHolder(
    val activity: CaptureActivity
)
