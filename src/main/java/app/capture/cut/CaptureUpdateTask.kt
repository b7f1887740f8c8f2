/*
 * Runnable that applies a mode-selected update to the activity's panel and logic state.
 */
package app.capture.cut

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

class CaptureUpdateTask(
    val activity: CaptureActivity,
    val mode: Int) : Runnable {

    override fun run() {
        when (mode)  {
            0 -> {
                activity.panelView.setPreSelectedState(activity.thisLogic.docType)
            }
            else -> {
                activity.thisLogic.cropEnabled = false
                activity.panelView.setIsExperienceProcessing(false)

            }
        }
    }
}
