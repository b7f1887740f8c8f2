package app.crop

import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityLight

class JudgeFileModifyContinuation(private val activity: CutActivityLight) {
    /**
     * Makes the done control usable and fully opaque.
     */
    suspend fun run() {
        activity.doneView?.isEnabled = true
        activity.doneView?.alpha = 1.0f
    }
}
