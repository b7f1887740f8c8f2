package app.result

import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import app.fragment.SharePdfPreviewBottomDialog
import app.iap.IapRepo
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/**
 * Result of the subscription screen opened from a dialog: [kind] selects what the dialog does next.
 */
class ResultHandler(private val target: Any, private val kind: Int) : BaseAppActivity.ActivityResultCallback {

    override fun onResult2(result: ActivityResult) {
        when (kind) {
            2 -> {
                // Back from the paywall opened by the watermark row: once purchased, the
                // watermark views are reset as for a subscriber.
                val dialog = target as SharePdfPreviewBottomDialog
                val activity = dialog.activity2
                if (IapRepo.getInstance(activity).isPurchased(RemoteConfig.getInstance().getPurchaseKey(activity))) {
                    dialog.resetWatermarkViews(dialog.watermarkView, dialog.watermarkText)
                }
            }
            else -> throw IllegalArgumentException("ResultHandler: no action for kind $kind")
        }
    }
}
