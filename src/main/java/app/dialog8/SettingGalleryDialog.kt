/*
 * An album setting sheet that logs the gallery setting event. tvFirst only dismisses it. tvSecond
 * calls SettingGalleryCallback.onSecondary and keeps the sheet open. The cancel listener is empty,
 * so a cancel closes the sheet without calling the callback.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class SettingGalleryDialog(
    val activity: Activity,
    val mode: Int,
    val listener: SettingGalleryCallback
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_setting_album

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_setting_show_gallery")
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            listener.onSecondary()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            dismiss()
        }

        setOnCancelListener {
        }

        setCanceledOnTouchOutside(false)
    }

    interface SettingGalleryCallback {
        fun onSecondary()
        fun onPrimary()
    }

    companion object {
        const val DEFAULT_VALUE = 0

    }
}
