package callbacks

import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import app.fragment.ShareFileDialog

/**
 * Result of the subscription screen opened while sharing: [kind] selects how the share goes on.
 */
class CameraHolder(private val target: Any, private val kind: Int) : BaseAppActivity.ActivityResultCallback {

    override fun onResult2(result: ActivityResult) {
        when (kind) {
            2 -> {
                // Back from the paywall: the share that was waiting resumes with its saved files
                // and mode; the share itself applies what the purchase state allows.
                val dialog = target as ShareFileDialog
                dialog.waitingDialog?.dismissSafely()
                dialog.startShare(dialog.pendingFiles, dialog.pendingMode)
            }
            else -> throw IllegalArgumentException("CameraHolder: no action for kind $kind")
        }
    }
}
