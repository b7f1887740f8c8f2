package activityresult

import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity

/**
 * Hears the paywall that the preview opens when signing from the signature options ends (request
 * code 18): the preview keeps the signatures only if the signature option is now unlocked.
 */
class ActivityCallback(private val activity: PDFPreviewActivity, val requestCode: Int) :
    BaseAppActivity.ActivityResultCallback {
    override fun onResult2(result: ActivityResult) {
        activity.onSignPaywallResult()
    }
}
