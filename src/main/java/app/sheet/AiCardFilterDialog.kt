/*
 * A bottom sheet that cannot be cancelled and plays a Lottie animation. Its title depends on
 * whether IapRepo reports the "yearlyfreetrial" offer. bindViews looks up the views, loads the
 * animation and attaches the close, confirm and cancel listeners. onStart then turns off
 * cancelling by back-press and outside touch, and show() starts the animation 200 ms after the
 * sheet is shown.
 */
package app.sheet

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.iap.IapRepo
import app.ui.dispatch.DialogActionListener
import app.ui2.ClickListener
import app.dialog.CancelListener
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class AiCardFilterDialog(private val activity: Activity, val listener: AiCardFilterListener) :
    BaseAppBottomSheetDialog(activity, R.style.MyAnimBottomDialogTheme) {

    private var animationView: LottieAnimationView? = null
    private var closeButton: View? = null
    private var titleText: AppCompatTextView? = null
    private var confirmButton: View? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_ai_card_filter
    }

    override fun onPrepare() {}

    override fun bindViews() {
        animationView = findViewById(R.id.lottieAnimationView)
        closeButton = findViewById(R.id.iv_close)
        titleText = findViewById(R.id.tv_positive)
        confirmButton = findViewById(R.id.tv_negative)

        // The images folder is set before the JSON is loaded, so the image assets the animation
        // refers to are looked up under ai_card_filter_anim/images.
        animationView?.imageAssetsFolder = "ai_card_filter_anim/images"
        animationView?.setAnimation("ai_card_filter_anim/lottie_ai_filter.json")

        val hasTrial = IapRepo.getInstance(activity).hasPremiumOffer("yearlyfreetrial")
        titleText?.text = context.getString(
            if (hasTrial) R.string.ai_card_filter_title_trial
            else R.string.ai_card_filter_title
        )

        closeButton?.setOnClickListener(DialogActionListener(this, 17))
        confirmButton?.setOnClickListener(
            ClickListener(
                this,
                20
            )
        )
        setOnCancelListener(CancelListener(this, 2))
    }

    override fun onStart() {
        super.onStart()
        // With both flags false, only a call to cancel() from code can trigger the CancelListener
        // set in bindViews.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun show() {
        super.show()
        animationView?.postDelayed(
            {
                animationView?.playAnimation()
            }, 200
        )
    }

    companion object {
        const val INITIAL_VALUE = 0
    }

    interface AiCardFilterListener {
        fun onRestore()
        fun onConfirm()
    }
}
