/*
 * A camera refusal bottom sheet that forwards each choice to an optional ListenerAdapter. tvFirst
 * closes the sheet and then calls onPrimary, tvSecond calls onSecondary, and a cancel calls
 * onCancel. Each callback is skipped when the listener is null.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import app.dispatch2.ListenerAdapter
import zalrorio.scan.pdf.scanner.free.R

class PermissionRefuseCameraDialog(
    val activity: Activity,
    val mode: Int,
    val listener: ListenerAdapter?
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_refuse

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_refuse_show_camera")
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            // The sheet stays shown here. It closes only through the other button, a cancel or
            // code outside this class.
            listener?.onSecondary()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            dismiss()
            listener?.onPrimary()
        }

        setOnCancelListener {
            listener?.onCancel()
        }

        setCanceledOnTouchOutside(false)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
