/*
 * A transparent-style bottom sheet on the reader-setting layout that logs the gallery setting
 * event. Either button dismisses it. The dismiss override then asks the optional RefreshCallback
 * for a non-forced refresh, so the host screen refreshes once the sheet is gone. There is no
 * launcher, so callers construct the sheet and show it themselves.
 */
package app.dialog8

import android.view.View
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivityHolder

class MainSettingGalleryDialog(
    val host: BaseAppActivity,
    val controller: MainActivityHolder,
    val listener: MainActivity.RefreshCallback?
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(host, R.style.TransparentDialog) {

    override fun getLayoutId(): Int = R.layout.dialog_setting_reader

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_setting_show_gallery")
    }

    override fun setupViews() {
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            dismiss()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        listener?.refresh(force = false)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
