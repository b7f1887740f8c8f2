/*
 * A gallery setting sheet on dialog_setting_gallery that reports to a SettingGalleryListener and
 * opens no settings page itself. tvFirst dismisses and then calls onPrimary, tvSecond calls
 * onSecondary while the sheet is still showing, and a cancel calls onCancel. Outside touches are
 * ignored.
 */
package app.dialog8

import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import app.dialog2.BaseActivity
import app.dialog5.SettingGalleryListener
import zalrorio.scan.pdf.scanner.free.R

class SettingGalleryWithListener(
    activity: BaseActivity,
    val listener: SettingGalleryListener
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_setting_gallery

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_setting_show_gallery")
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            listener.onSecondary()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            dismiss()
            listener.onPrimary()
        }

        setOnCancelListener {
            listener.onCancel()
        }

        setCanceledOnTouchOutside(false)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
