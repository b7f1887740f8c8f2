/*
 * Full-screen dialog that back presses and outside taps cannot cancel. It holds an animation view,
 * a retry button, a dismiss button and a title with a highlighted count. When showPageCount is
 * true the count comes from the setup-fail count, and otherwise from the remote no-crop count.
 * When lightMode is false, the card and text switch to dark-theme colours. Button clicks and the
 * dismiss are routed through handler objects built with this dialog, and the caller supplies
 * listener for retry and dismiss.
 */
package ocr

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.ai.dialog.DismissHandler
import app.base2.BaseAppDialog
import app.compat.ViewUtils
import app.context.FontTypefaceSpan
import app.dispatch6.DispatchTask
import app.font.FontUtils.loadFont
import app.iap.IapRepo
import app.tools.click.ViewActionHandler
import app.tools.click.ViewActionHandler2
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.R

class LoadingDialog(
    private val activity: Activity,
    val listener: LoadingDialogListener,
    private val lightMode: Boolean,
    private val showPageCount: Boolean
) : BaseAppDialog(activity) {

    var lottieView: LottieAnimationView? = null

    interface LoadingDialogListener {
        fun onRetry()
        fun onDismissed()
    }

    companion object {
        const val NONE = 0
    }

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fastscan_dlg_loading6
    }

    /**
     * A task built with this dialog is posted to the main looper 300 ms after the views are set
     * up.
     */
    override fun initViews() {
        Handler(Looper.getMainLooper()).postDelayed(
            com.facebook.internal.f_2(this, 3),
            300L
        )
    }

    override fun bindListeners() {
        val ivZoomInBg = findViewById<TextView?>(R.id.tv_title)
        if (!lightMode) {
            val contentLayout = findViewById<View?>(R.id.rl_content)
            contentLayout?.setBackgroundResource(R.drawable.shape_bg_float_window_card_dark)
            ivZoomInBg?.setTextColor(activity.getColor(R.color.color_ffffff))
            val tvText = findViewById<AppCompatTextView?>(R.id.tv_text)
            tvText?.setTextColor(activity.getColor(R.color.color_ffffff))
            val ivZoomInBorder = findViewById<View?>(R.id.tv_retry)
            ivZoomInBorder?.alpha = 1.0f
        }

        val tv_btn = findViewById<View?>(R.id.tv_retry)

        // Both buttons get a 600 ms interval through setDebouncedClick, each with its own handler
        // object.
        tv_btn?.let {
            ViewUtils.setDebouncedClick(it, 600L, ViewActionHandler2(this, 5))
        }

        val ivClose = findViewById<View?>(R.id.tv_dismiss)
        ivClose?.let {
            ViewUtils.setDebouncedClick(it, 600L, ViewActionHandler(this, 6))
        }

        lottieView = findViewById<LottieAnimationView?>(R.id.lottie_loading)
        // A task built with this dialog is posted to the animation view, so it runs after that
        // view is attached.
        lottieView?.post(DispatchTask(this, 18))

        if (ivZoomInBg != null) {
            val countText = if (showPageCount) {
                IapRepo.getInstance(activity).getSetupFailCount().toString()

            } else {
                RemoteConfig.getInstance().getNoCropCount(activity).toString()

            }
            // The resource is chosen by showPageCount and formatted with the count text.
            val resId = if (showPageCount) 2131887709 else 2131887708
            val resText = activity.getString(resId, countText)
            try {
                // Only the first occurrence of the count is styled. With "3" in "Only 3 left", the
                // span covers indices 5 to 6 and gets orange colour, the sp_26 size and the loaded
                // font. Any exception, such as a missing count (indexOf gives -1) or a null font,
                // falls back to plain text.
                val indexOf = resText.indexOf(countText, 0, false)
                val spannable = SpannableString(resText)
                val spanEnd = countText.length + indexOf
                val colorOrange = activity.getColor(R.color.color_ff7800)
                spannable.setSpan(ForegroundColorSpan(colorOrange), indexOf, spanEnd, 0)
                val textSize = activity.getResources().getDimension(R.dimen.sp_26).toInt()
                spannable.setSpan(AbsoluteSizeSpan(textSize), indexOf, spanEnd, 0)
                val bdFont =
                    loadFont(2131296256, context)!!
                spannable.setSpan(FontTypefaceSpan(bdFont, ""), indexOf, spanEnd, 33)
                ivZoomInBg.setText(spannable)
            } catch (e: Exception) {
                ivZoomInBg.setText(resText)
            }
        }

        // The dismiss listener is a handler built with this dialog.
        setOnDismissListener(DismissHandler(this, 4))
    }

    /**
     * Makes the window fill the screen with a transparent background and a 0.5 dim. Any failure is
     * only printed.
     */
    override fun onStart() {
        try {
            super.onStart()
            window?.apply {
                setLayout(-1, -1)
                setBackgroundDrawableResource(android.R.color.transparent)
                setAttributes(attributes.apply { dimAmount = 0.5f })
                decorView.setSystemUiVisibility(256)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
