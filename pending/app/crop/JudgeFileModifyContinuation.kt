package app.crop

import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityLight

class JudgeFileModifyContinuation(private val activity: CutActivityLight) {
    /**
     * Makes the confirm control usable and fully opaque.
     */
    suspend fun run() {
        activity.confirmView?.isEnabled = true
        activity.confirmView?.alpha = 1.0f
    }
}
