package app.callback

import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity

/**
 * Hears the signature image picker that the sign dialog opens (kind 6): a cut signature that came
 * back is stored as an imported one and placed.
 */
class ActivityResultAction(private val activity: BaseSignatureActivity, val kind: Int) :
    BaseAppActivity.ActivityResultCallback {
    override fun onResult2(result: ActivityResult) {
        activity.onResultScanSign(result, false)
    }
}
