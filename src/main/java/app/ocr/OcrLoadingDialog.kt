/*
 * Shows an OCR loading screen with a Lottie animation and a tips line that changes over time.
 * initViews makes the window draw edge to edge with no dim, wires the close button and posts
 * runnables on a main-looper Handler. onDismiss removes every runnable still waiting on that
 * Handler and cancels the animation, so no pending tip update runs after dismissal.
 */
package app.ocr

import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.action.ActionClickListenerP
import app.ai.dialog.BaseDialogFragment
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.dispatch6.DelayedRunnable
import com.airbnb.lottie.LottieAnimationView
import ocr.BaseOcrActivity
import runnable.ExecuteRunnable
import zalrorio.scan.pdf.scanner.free.R

/**
 * Shows OCR loading progress.
 */
class OcrLoadingDialog : BaseDialogFragment() {
    override fun getLayoutResId() = R.layout.ocr_loading_dialog_view
    var loadingView: LottieAnimationView? = null
    val handler = Handler(Looper.getMainLooper())
    var callback: BaseOcrActivity? = null

    /** Closes the sheet (dismissSafely), under the name its close button uses. */
    fun dismissDialog() = dismissSafely()

    override fun initViews(contentView: View, host: FragmentActivity) {
        AnalyticsTracker.logAction("ocr_loading", "ocr_loading_show")

        dialog?.setCancelable(false)
        dialog?.window?.let { window ->
            // Make status bar transparent
            try {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // ORs onto the value just assigned, so LAYOUT_FULLSCREEN is kept alongside the
                // immersive and hide-navigation flags.
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = Color.TRANSPARENT
                // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
                window.navigationBarColor = Color.parseColor("#80000000")
            } catch (e: Exception) {
                ErrorLogger.log("gpae", e)
            }
            // Sits outside the try, so the background stays undimmed even if one of the flag calls
            // above throws.
            window.setDimAmount(0f)
        }
        autoDismissOnRestore=false
        loadingView = contentView.findViewById(R.id.animation_view)
        val tvTips = contentView.findViewById<AppCompatTextView>(R.id.tv_tips)
        contentView.findViewById<View>(R.id.iv_dialog_close)?.let { close ->
            ViewUtils.setSafeClickListener(close, 600L, ActionClickListenerP(this, 12))
        }
        // Posted without delay, so it runs on the main looper once the current message finishes.
        handler.post(DelayedRunnable(this, 6))
        // Maps each tip text to its delay in ms, so tips are posted for 0, 2, 5 and 8 seconds in
        // map order. If two resources had the same text, they would collapse into one key that
        // keeps the later delay.
        val createMap = mapOf(
            Pair(host.getString(R.string.ocr_loading_tip_0), 0),
            Pair(host.getString(R.string.ocr_loading_tip_2), 2000),
            Pair(host.getString(R.string.ocr_loading_tip_5), 5000),
            Pair(host.getString(R.string.ocr_loading_tip_8), 8000)
        )
        for (entry in createMap.entries) {
            val s = entry.key as String
            val intValue = (entry.value as Number).toInt()
            // Each runnable gets the tips view and its text. Delays count from this call, not from
            // the previous tip.
            handler.postDelayed(ExecuteRunnable(29, tvTips, s), intValue.toLong())
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        handler.removeCallbacksAndMessages(null)
        // Stop the animation before clearing the reference; after this, loadingView is null.
        loadingView?.cancelAnimation()
        loadingView = null
    }
}
