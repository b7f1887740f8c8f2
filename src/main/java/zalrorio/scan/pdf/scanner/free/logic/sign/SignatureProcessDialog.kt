/*
 * Runs a bottom-sheet dialog for the signature step. setupDialog finds the views, hides both
 * animations and wires the buttons and the cancel listener. It hides the skip button when a
 * purchase prompt applies or showSkip is false. showProcessingState and showCompletedState lock
 * the dialog by disabling buttons and blocking cancel, then start an animation.
 * dismissAndStopAnimations stops both animations before closing. The launcher builds the dialog
 * and shows it through showSafely.
 */
package zalrorio.scan.pdf.scanner.free.logic.sign

import app.base2.BaseAppActivity
import app.iap.IapRepo
import signing.CancelListener
import app.signature.ui.DismissOnClickListener
import app.ui.click.ClickActionListener
import com.airbnb.lottie.LottieAnimationView
import android.view.View
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import app.compat.setClickListener as setOnThrottleClick

class SignatureProcessDialog(
    val activity: BaseAppActivity,
    val listener: SignatureProcessListener,
    val dismissible: Boolean
) : BaseAppBottomSheetDialog(activity, R.style.BaseBottomSheetStyle) {

    var progressAnimation: LottieAnimationView? = null
    var completeAnimation: LottieAnimationView? = null
    var hintView: View? = null
    var skipButton: View? = null
    var closeButton: View? = null
    var actionButton: View? = null
    /**
     * Read only in setupDialog, so a change made after that call does not affect the skip button.
     */
    var showSkip: Boolean = true

    override fun getLayoutResId(): Int = R.layout.layout_signature_modifier

    override fun initViews() { }

    override fun setupDialog() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // When shouldShowPurchase returns true, the skip button is hidden and the action listener
        // receives false.
        val shouldShowPrivacyNotice =
            IapRepo.getInstance(activity).shouldShowPurchase(
                RemoteConfig.instance
                    .isSupportSubscriptionRegion(activity)
            )
        val isNotPrivacyNotice = !shouldShowPrivacyNotice

        skipButton = findViewById(R.id.skip)
        val skipView = skipButton
        skipView?.visibility =
            if (!shouldShowPrivacyNotice && showSkip) View.VISIBLE else View.GONE

        actionButton = findViewById(R.id.bt_sign)
        actionButton?.setOnThrottleClick(600L, DismissOnClickListener(this, isNotPrivacyNotice))

        closeButton = findViewById(R.id.ivClose)
        closeButton?.setOnThrottleClick(600L, ClickActionListener(this, 10))

        setOnCancelListener(CancelListener(this, 0))

        progressAnimation = findViewById(R.id.animation_processing)
        progressAnimation?.visibility = View.GONE

        hintView = findViewById(R.id.iwantto)

        completeAnimation = findViewById(R.id.animation_success)
        completeAnimation?.visibility = View.GONE
    }

    /**
     * Cancels both animations first, so neither keeps running after the sheet closes.
     */
    fun dismissAndStopAnimations() {
        progressAnimation?.cancelAnimation()
        completeAnimation?.cancelAnimation()
        dismiss()
    }

    /**
     * The close button stays visible but disabled here. The progress animation is not stopped, so
     * a call after showProcessingState leaves both animations visible.
     */
    fun showCompletedState() {
        actionButton?.isEnabled = false
        closeButton?.isEnabled = false
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        hintView?.visibility = View.GONE
        actionButton?.visibility = View.GONE
        completeAnimation?.playAnimation()
        completeAnimation?.visibility = View.VISIBLE
    }

    /**
     * The action button is disabled but stays visible, while the close and skip buttons are
     * hidden.
     */
    fun showProcessingState() {
        actionButton?.isEnabled = false
        closeButton?.isEnabled = false
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        hintView?.visibility = View.GONE
        closeButton?.visibility = View.GONE
        skipButton?.visibility = View.GONE
        progressAnimation?.playAnimation()
        progressAnimation?.visibility = View.VISIBLE
    }

    class SignatureProcessDialogLauncher private constructor() {
        companion object {
            fun showDialog(
                activity: BaseAppActivity,
                listener: SignatureProcessListener,
                showSkip: Boolean
            ): SignatureProcessDialog {
                val dialog =
                    SignatureProcessDialog(activity, listener, showSkip)
                dialog.showSafely()
                return dialog
            }
        }
    }

    /**
     * Implementers must provide onResult, onConfirm and onDismiss; onCancel has a default.
     */
    interface SignatureProcessListener {
        fun onResult(result: Boolean)
        fun onConfirm()
        fun onDismiss()

        /** The close button: it leaves the dialog as a cancel outside it does. */
        fun onCancel() = onDismiss()
    }
}
