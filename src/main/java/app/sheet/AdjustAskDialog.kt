/*
 * A bottom sheet whose layout is picked by isAlternate. Preparing it clears the isSfaacc flag on
 * AppSettings and under the "pb_is_sfaacc" preference key, then logs a show event. Binding passes
 * this sheet and a fixed integer to ClickDispatcher and ClickDispatcher2 for the positive and
 * negative buttons, and sets a CancelListener.
 */
package app.sheet

import app.analytics.AnalyticsTracker
import app.dialog.CancelListener
import app.dialog2.BaseActivity
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import android.view.View
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterConfig

class AdjustAskDialog(
    activity: BaseActivity,
    private val isAlternate: Boolean,
    val filter: FilterConfig,
) : BaseAppBottomSheetDialog(activity, R.style.MyAnimBottomDialogTheme) {
    override fun getLayoutId(): Int {
        return if (isAlternate) R.layout.dialog_adjust_ask2 else R.layout.dialog_adjust_ask
    }

    override fun onPrepare() {
        val settings = AppSettings.getInstance(context)
        // The AppSettings field and the PrefsManager key are written together, so reading either
        // one afterwards gives false.
        settings.isSfaacc = false
        PrefsManager.getInstance(settings.context).putBoolean("pb_is_sfaacc", false)
        AnalyticsTracker.logAction("adjust_ask", "adjust_ask_show")
    }

    override fun bindViews() {
        findViewById<View>(R.id.tv_positive)?.setOnClickListener(
            ClickDispatcher(
                this,
                14
            )
        )
        findViewById<View>(R.id.tv_negative)?.setOnClickListener(
            ClickDispatcher2(
                this,
                15
            )
        )
        setOnCancelListener(CancelListener(this, 2))
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
