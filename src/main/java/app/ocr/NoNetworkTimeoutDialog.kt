/*
 * Shows a bottom sheet for an OCR network timeout that back presses and outside taps cannot close,
 * and logs ocr_nonet_timeout when its views are set up. Unless darkTheme is set, it uses the light
 * sheet background and the theme color for the tips and title. Only the cancel view gets a click
 * handler, built with code 13.
 */
package app.ocr

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.action.ActionClickListenerP
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R

class NoNetworkTimeoutDialog(
    val activity: BaseAppActivity,
    val darkTheme: Boolean): BaseAppBottomSheetDialog(activity, R.style.BaseStyle) {

    override fun getLayoutResId()= R.layout.general_nonet_timeout
    override fun loadLanguages() {

    }

    override fun initViews() {
        AnalyticsTracker.logAction("ocr_nonet", "ocr_nonet_timeout")

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if(!darkTheme) {
            findViewById<View>(R.id.bottom_sheet)?.setBackgroundResource(R.drawable.scan_base_bottom_sheet_bg)
            findViewById<AppCompatTextView>(R.id.tv_tips)?.setTextColor(activity.getColor(R.color.ptb_theme))
            findViewById<AppCompatTextView>(R.id.tv_title)?.setTextColor(activity.getColor(R.color.ptb_theme))
        }

        findViewById<View>(R.id.tv_cancel)?.let {
            ViewUtils.setSafeClickListener(it, 600L, ActionClickListenerP(this, 13))
        }
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
