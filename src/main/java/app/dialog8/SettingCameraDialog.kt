package app.dialog8

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class SettingCameraDialog(
    val activity: Activity,
    val mode: Int,
    val listener: SettingsCameraListener?
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    /** The request code the settings screen is started under: the sheet's [mode] (5089 from the camera). */
    val requestCode: Int
        get() = mode

    override fun getLayoutId(): Int = R.layout.dialog_setting

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_setting_show_camera")
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            dismiss()
        }
        // Opens this app's details page in system settings. The sheet stays open behind it.
        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            // Opens this app's system settings page
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)
            )
            activity.startActivityForResult(intent, requestCode)
            listener?.host?.handler?.sendEmptyMessage(123)
        }
        // Cancelling only closes the sheet and reports nothing.
        setOnCancelListener {
        }
        setCanceledOnTouchOutside(false)
    }

    object Launcher {
        fun show(context: Activity): SettingCameraDialog {
            // The launcher always passes mode 3 and a null listener. The settings and dismiss
            // buttons are the only actions.
            val dialog = SettingCameraDialog(context, 3, null)
            dialog.showDialog()
            return dialog
        }
    }

    /** Told when the user allowed the camera from this sheet. */
    interface SettingsCameraListener {
        fun onAllowClick()

        /** The screen whose [Host.handler] polls for the permission once settings opened. */
        val host: Host
    }

    /** Owns the handler that polls (message 123) until the camera permission is granted. */
    interface Host {
        val handler: android.os.Handler
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
