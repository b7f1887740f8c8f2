package app.tasks

import android.widget.Toast
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity

/**
 * Work posted to a screen's main-thread handler; [kind] 2: the signature could not be extracted,
 * so the waiting dialog goes and the user is told.
 */
class ActivityRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val activity = target as CutSignatureActivity
                activity.loadingDialog?.dismiss()
                if (!activity.isFinishing) Toast.makeText(activity, R.string.signature_extract_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
