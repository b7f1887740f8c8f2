/*
 * A gallery setting prompt. tvFirst opens this app's details page in the system settings, and
 * tvSecond just closes the sheet. The sheet stays shown after settings opens. No result is
 * awaited, so nothing in this class learns what the user changed there. Launcher.show builds the
 * sheet and shows it.
 */
package app.dialog8

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class SettingGalleryPromptDialog(
    val activity: Activity,
    val mode: Int
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_setting_gallery

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_setting_show_gallery")
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            dismiss()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            // Opens this app's system settings page
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)
            )
            // The page is opened with startActivity rather than startActivityForResult, so
            // onActivityResult is not called for this launch.
            activity.startActivity(intent)
        }
        setCanceledOnTouchOutside(false)
    }

    object Launcher {
        fun show(context: Activity, mode: Int): SettingGalleryPromptDialog {
            val dialog = SettingGalleryPromptDialog(context, mode)
            dialog.showDialog()
            return dialog
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
