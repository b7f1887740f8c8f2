/*
 * Bottom-sheet guide shown from CaptureActivity with a Lottie animation. initData sets
 * lockReserved and the "pb_isdd" preference, blocks cancelling by back press or outside touch, and
 * logs a show event. The cancel button dismisses the dialog and turns on auto capture through the
 * callback, while confirm only dismisses.
 */
package ui.dialog

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import app.compat.ViewUtils
import app.analytics.AnalyticsTracker
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

class CaptureGuideDialog(
    val captureActivity: CaptureActivity,
    val captureCallback: CaptureActivity.CaptureCallback,
) : BaseAppBottomSheetDialog(captureActivity, R.style.ErrorDialog) {

    val listener: CaptureActivity.CaptureCallback get() = captureCallback


    override fun getLayoutResId(): Int = R.layout.dialog_guide_capture

    override fun initViews() {
        findViewById<View>(R.id.dialog_btn_cancel)?.let{
            ViewUtils.setDebouncedClick(it, 600L) {
                dismiss()
                captureCallback.setAutoCapture()
            }
        }
        findViewById<View>(R.id.dialog_btn_confirm)?.let{
            ViewUtils.setDebouncedClick(it, 600L) {
                dismiss()
            }
        }
        lottieView = findViewById(R.id.guide_capture_lottie)
        setOnCancelListener {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Stops the animation on every close, since both buttons and the cancel listener go
        // through dismiss; lottieView stays null until initViews runs.
        lottieView?.cancelAnimation()
    }

    var lottieView: LottieAnimationView? = null

    override fun initData() {
        val sharedPref = AppSettings.getInstance(captureActivity)
        sharedPref.lockReserved = true
        PrefsManager.setPrefBoolean(PrefsManager.getInstance(sharedPref.context), "pb_isdd", true)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        AnalyticsTracker.logAction("funnel_sample", "sample_show")
    }
}
