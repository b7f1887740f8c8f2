/*
 * A transparent-style bottom sheet over a BaseAppActivity. It uses the refuse-reader layout but
 * logs the gallery refusal event. Both buttons close it, and the overridden dismiss then asks the
 * optional RefreshCallback for a non-forced refresh, so the host screen refreshes after each close
 * that goes through dismiss. Launcher.show builds the sheet and shows it in one step.
 */
package app.dialog8

import android.view.View
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity

class MainRefuseGalleryDialog(
    val host: BaseAppActivity,
    val mode: Int,
    val listener: MainActivity.RefreshCallback?
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(host, R.style.TransparentDialog) {

    override fun getLayoutId(): Int = R.layout.dialog_refuse_reader

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_refuse_show_gallery")
    }

    override fun setupViews() {
        // Unlike tvSecond, this button is wired with a plain click listener and takes no 600L
        // argument.
        findViewById<View>(R.id.tvFirst)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            dismiss()
        }
        setCanceledOnTouchOutside(false)
    }

    override fun dismiss() {
        // super.dismiss runs first, so the sheet is already closing when the host refreshes. A
        // null listener skips the refresh.
        super.dismiss()
        listener?.refresh(force = false)
    }

    object Launcher {
        fun show(
            host: BaseAppActivity,
            mode: Int,
            listener: MainActivity.RefreshCallback?
        ): MainRefuseGalleryDialog {
            val dialog = MainRefuseGalleryDialog(host, mode, listener)
            dialog.showDialog()
            return dialog
        }
    }
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
