/*
 * Shows the add-file gallery prompt as a bottom sheet. The base dialog inflates the layout from
 * getLayoutId, logShow records a show event, and setupViews wires both buttons to dismiss. No
 * choice is reported back. Launcher.show creates the sheet, shows it and returns the instance to
 * the caller.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class GalleryPromptDialog(
    val activity: Activity,
    val mode: Int
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_add_file_prompt_gallery

    override fun logShow() {
        // The same action name is logged by the other gallery setting sheets here, so this sheet
        // cannot be told apart from them by name alone.
        AnalyticsTracker.logAction("pms", "pms_setting_show_gallery")
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            dismiss()
        }
        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            dismiss()
        }
        setCanceledOnTouchOutside(false)
    }

    object Launcher {

        fun show(activity: Activity, mode: Int): GalleryPromptDialog {
            val dialog = GalleryPromptDialog(activity, mode)
            dialog.showDialog()
            return dialog
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
