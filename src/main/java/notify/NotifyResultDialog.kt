/*
 * Shows a bottom sheet that reports the app's current notification state, reusing the permission
 * sheet's layout with only one button. initViews fills the message and OK button, and all closes
 * reach the caller through one dismiss listener.
 */
package notify

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * Tells the user whether notifications are now on or off (then where to turn them on); OK or any
 * other close tells [listener].
 */
class NotifyResultDialog(
    val activity: Activity,
    private val listener: OnDismissListener
) : BaseAppBottomSheetDialog(activity) {

    interface OnDismissListener {
        fun onDismiss()
    }

    override fun getLayoutId(): Int = R.layout.dialog_main_permission

    override fun initViews() {
        // Read while the views are set up, so the message reflects the system setting at that
        // moment.
        val enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled()
        findViewById<TextView>(R.id.tv_permission_message)
            ?.setText(if (enabled) R.string.main_notify_on else R.string.main_notify_off)
        findViewById<TextView>(R.id.tvFirst)?.apply {
            setText(R.string.common_ok)
            setOnClickListener { dismiss() }
        }
        // The shared layout's second button is hidden, leaving OK as the only button.
        findViewById<View>(R.id.tvSecond)?.visibility = View.GONE
        // A dismiss listener rather than the OK click, so OK, back and any other close all reach
        // listener.onDismiss.
        setOnDismissListener { listener.onDismiss() }
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity, listener: OnDismissListener): NotifyResultDialog =
            NotifyResultDialog(activity, listener)
    }
}
