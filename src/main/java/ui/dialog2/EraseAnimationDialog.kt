/*
 * Shows a cancelable dialog that plays a Lottie animation. Setting up its views records in
 * AppSettings that the intro was shown. darkHint recolors the confirm background and the texts
 * with the theme color. The confirm button goes through ViewClickAction kind 0, which logs, sets
 * confirmed and dismisses, and a delayed task is posted 800 ms after show.
 */
package ui.dialog2

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppDialog
import app.compat.ViewUtils
import app.crop.DialogDismissListener
import app.erase.EraseGuideListener
import app.filedata.AppSettings
import app.res.ResourceColors
import app.tasks2.DispatchRunnable
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.R

class EraseAnimationDialog(
    val activity: Activity,
    val listener: EraseGuideListener,
    val darkHint: Boolean,
) : BaseAppDialog(activity) {

    /**
     * Set to true by the confirm click in ViewClickAction; it stays false when the dialog closes
     * by back press or an outside tap.
     */
    var confirmed = false

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    var animationView: LottieAnimationView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_erase_animation
    }

    override fun initViews() {
        // Written as soon as the views are set up, so the intro counts as shown even if the user
        // never confirms.
        AppSettings.get(activity).setSettingsIntroShown(true)
    }

    override fun bindListeners() {
        if (darkHint) {
            val btnConfirm = findViewById<AppCompatTextView>(R.id.view_confirm_bg)
            btnConfirm?.backgroundTintList = ResourceColors.getColorStateList(
                activity.resources,
                R.color.color_theme,
                null
            )

            val tvTitle = findViewById<AppCompatTextView>(R.id.tv_title)
            tvTitle?.setTextColor(activity.getColor(R.color.color_theme))

            val tvMessage = findViewById<AppCompatTextView>(R.id.tv_subtitle)
            tvMessage?.setTextColor(activity.getColor(R.color.color_theme))
        }

        val btnConfirm = findViewById<View>(R.id.btn_confirm)
        if (btnConfirm != null) {
            // Repeat taps within 600 ms are throttled.
            ViewUtils.throttleClick(btnConfirm, 600L, ViewClickAction(this, 0))
        }

        animationView = findViewById<LottieAnimationView>(R.id.animation_view)

        setOnDismissListener(DialogDismissListener(this, 1))
    }


    override fun onStart() {
        // Any exception from sizing, dimming or styling the window is printed and swallowed; if
        // super.onStart throws, all of the window changes are skipped.
        try {
            super.onStart()
            val window = getWindow()
            if (window != null) {
                window.setLayout(-1, -1)
                window.setBackgroundDrawableResource(android.R.color.transparent)
                val layoutParams = window.attributes
                layoutParams.dimAmount = 0.5f
                window.setAttributes(layoutParams)
                window.getDecorView().setSystemUiVisibility(256)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show() {
        super.show()
        // The task is posted only if animationView was found; otherwise nothing is scheduled.
        animationView?.postDelayed(DispatchRunnable(this, 27), 800)
    }
}
