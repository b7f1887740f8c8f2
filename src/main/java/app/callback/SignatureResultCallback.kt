package app.callback

import android.app.Activity
import android.view.View
import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import app.reader.tasks.SignatureSaveTask
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * The paywall opened before saving signatures came back: when it answers OK the reader goes on
 * with the save, with the same [pen] and [dialog].
 */
class SignatureResultCallback(
    private val activity: PDFReaderActivity,
    private val pen: LottieAnimationView,
    private val dialog: View
) : BaseAppActivity.ActivityResultCallback {
    override fun onResult2(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity.applySignatures(SignatureSaveTask(dialog, pen, activity))
        }
    }
}
