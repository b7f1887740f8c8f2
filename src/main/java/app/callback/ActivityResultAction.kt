package app.callback

import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity

/**
 * What happens when a screen opened for [target] comes back, by [kind]: 6 the signature picture
 * picked and cut from the gallery is added to the signature screen as an imported signature.
 */
class ActivityResultAction(private val target: Any, private val kind: Int) :
    BaseAppActivity.ActivityResultCallback {

    override fun onResult2(result: ActivityResult) {
        when (kind) {
            6 -> (target as BaseSignatureActivity).onResultScanSign(result, false)
        }
    }
}
