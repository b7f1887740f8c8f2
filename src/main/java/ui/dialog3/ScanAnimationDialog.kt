/*
 * Non-cancelable loading dialog that shows a styled title and keeps cycling Lottie animations.
 * initViews either plays an intro file and schedules delayed work on the main-thread handler, or
 * starts the first feature file with AnimationListener attached at once. Each animation end calls
 * playNextAnimation, which first runs the one-shot pendingAction and then advances a wrapping
 * index into animationFiles. onDismiss detaches listeners, cancels playback and drops every
 * pending handler task.
 */
package ui.dialog3

import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.ai.dialog.BaseDialogFragment
import app.bridge2.ErrorLogger
import app.dispatch6.DeferredAction
import app.logging.Logger2
import app.tasks.DispatchRunnable
import app.text.HtmlCompat
import app.window.WindowParamsHelper
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.ViewActionRunnable

class ScanAnimationDialog : BaseDialogFragment() {
    interface Callback {
        fun onAction()
    }

    /**
     * Read by CallbackRunnable; while null, its run does nothing.
     */
    var callback: Callback? = null
    var animationView: LottieAnimationView? = null
    var titleView: AppCompatTextView? = null
    var subtitleView: AppCompatTextView? = null
    val handler = Handler(Looper.getMainLooper())

    val animationFiles = arrayListOf(
        "no_limit_scan.json", "ocr.json", "hd.json", "on_limit_share.json", "elc_sign.json", "id_card_scan.json", "filter_pro.zip",
        "rm_watermark.json", "rm_ad.json")

    var useIntroAnimation = true
    /**
     * Starts at -1 so the first advance plays index 0.
     */
    var animationIndex = -1
    /**
     * Runs at most once: it is set to null right after its first run, either in the non-intro
     * branch of initViews or on the first animation end.
     */
    var pendingAction: DispatchRunnable? = null

    override fun getLayoutResId(): Int = R.layout.dialog_subscription_loading

    override fun initViews(view: View, host: FragmentActivity) {
        dialog?.setCancelable(false)

        val window = dialog?.window
        if (window != null) {
            // Transparent status bar with the content laid out behind the system bars
            try {
                window.addFlags(67108864)
                window.decorView.setSystemUiVisibility(1024)
                window.decorView.setSystemUiVisibility(window.decorView.systemUiVisibility or 4098)
                window.addFlags(Int.MIN_VALUE)
                window.clearFlags(67108864)
                window.statusBarColor = 0
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowParamsHelper.configure(window.attributes)
                }
                window.navigationBarColor = Color.parseColor("#E6000000")
            } catch (e: Exception) {
                ErrorLogger.logException("gpae", e)
            }
            window.setDimAmount(0f)
        }

        animationView = view.findViewById(R.id.animation_view)
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)

        // Bold runs in the string also get a blue color, because a font tag is inserted just
        // inside each opening and closing bold tag.
        val titleText = host.getString(R.string.subscribing_title).replace("<b>", "<b><font color=\"#107DFF\">")
        val styledTitle = titleText.replace("</b>", "</font></b>")
        titleView?.setText(if (Build.VERSION.SDK_INT >= 24) HtmlCompat.toSpanned(styledTitle) else Html.fromHtml(styledTitle))

        subtitleView?.setText("")

        pendingAction = DispatchRunnable(10, host, this)
        val animListener = AnimationListener(this)

        if (useIntroAnimation) {
            animationView?.setAnimation("three_free_trail.json")
            animationView?.playAnimation()
            // The listener is handed to a task that runs 2800 ms later, after the intro has had
            // time to play; a second task runs at 1400 ms.
            handler.postDelayed(ViewActionRunnable(2, this, animListener), 2800L)
            handler.postDelayed(DeferredAction(14, this, host), 1400L)
        } else {
            animationView?.setAnimation("no_limit_scan.json")
            animationView?.addAnimatorListener(animListener)
            pendingAction?.run()
            pendingAction = null
            animationView?.playAnimation()
        }
    }

    fun playNextAnimation() {
        val files = animationFiles
        Logger2.debug("planlanima onAnimationEnd " + animationIndex)
        pendingAction?.run()
        pendingAction = null
        try {
            // With nine files the index goes 0 to 8 and then wraps: 8 becomes 9, and 9 minus 9
            // gives 0.
            animationIndex++
            if (animationIndex >= files.size) {
                animationIndex -= files.size
            }
            animationView?.clearAnimation()
            animationView?.setAnimation(files[animationIndex])
            animationView?.playAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Listeners come off before the cancel so that the end callback a cancel delivers cannot
        // start another file.
        animationView?.removeAllAnimatorListeners()
        animationView?.cancelAnimation()
        // A null token removes all posted runnables, including the delayed intro tasks.
        handler.removeCallbacksAndMessages(null)
    }
}
