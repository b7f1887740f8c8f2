/*
 * Bottom sheet with close, cancel and confirm buttons that logs "satisfy_ask_show" when shown and
 * turns ads off until it is dismissed. initViews also records that the prompt appeared, both on
 * AppSettings and in the "is_doc_page_show_rate" preference.
 */
package app.dialog3

import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.ViewUtils
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.ui.click.ClickActionHandler
import app.ui.click.ClickActionListener
import app.ui.click.ViewClickHandler
import ocr.BaseOcrActivity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.R

class RateAppDialog(
    val activity: BaseOcrActivity,
    val listener: RateDialogListener
) : BaseAppBottomSheetDialog(activity) {

    public override fun getLayoutId(): Int = R.layout.dialog_rate_app

    public override fun onShow() {
        AnalyticsTracker.logAction("satisfy_ask", "satisfy_ask_show")
        AdController.provider.getInstance(activity).adsEnabled = false
    }

    public override fun initViews() {
        val settings = AppSettings.provider.getInstance(this.activity)
        settings.isDocPageShowRate = true
        PrefsManager.putBoolean2(PrefsManager.factory.getInstance(settings.context), "is_doc_page_show_rate", true)

        // Not cancelable, so back presses and outside touches don't close it; closing goes through
        // dismiss, which restores ads.
        this.setCancelable(false)
        findViewById<View?>(R.id.dialog_iv_close)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionListener(this, 26)) }
        findViewById<View?>(R.id.dialog_btn_cancel)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler(this, 22)) }
        findViewById<View?>(R.id.dialog_btn_confirm)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ViewClickHandler(this, 23)) }
    }

    public override fun dismiss() {
        // Ads are switched back on before the superclass dismisses, pairing with onShow; a sheet
        // that is never dismissed leaves ads off.
        AdController.provider.getInstance(this.activity).adsEnabled = true
        super.dismiss()
    }

    interface RateDialogListener {
        fun onNotAtAll()

        fun onHelpful()
    }
}
