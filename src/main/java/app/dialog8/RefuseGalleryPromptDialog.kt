/*
 * A gallery refusal prompt on dialog_refuse_gallery that logs the gallery refusal event when
 * shown. Both buttons only close the sheet and nothing is reported back, so Launcher.show is its
 * whole interface: it builds the dialog, shows it and returns it. Outside touches do not close the
 * sheet.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class RefuseGalleryPromptDialog(
    val activity: Activity,
    val mode: Int
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_refuse_gallery

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_refuse_show_gallery")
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
        fun show(activity: Activity, mode: Int): RefuseGalleryPromptDialog {
            val dialog = RefuseGalleryPromptDialog(activity, mode)
            dialog.showDialog()
            return dialog
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

    }
}
