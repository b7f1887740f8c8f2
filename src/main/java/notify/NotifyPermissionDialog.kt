package notify

import android.app.Activity
import android.view.View
import android.widget.TextView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * Asks on launch whether the app may post notifications: Allow hands over to [listener]'s
 * onAllow (the screen asks the system), Not now (or back) to its onDeny.
 */
class NotifyPermissionDialog(
    val activity: Activity,
    private val listener: Listener
) : BaseAppBottomSheetDialog(activity) {

    interface Listener {
        fun onAllow()
        fun onDeny()
    }

    override fun getLayoutId(): Int = R.layout.dialog_main_permission

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_permission_message)?.setText(R.string.main_notify_ask)
        findViewById<TextView>(R.id.tvFirst)?.apply {
            setText(R.string.main_permission_allow)
            setOnClickListener {
                dismiss()
                listener.onAllow()
            }
        }
        findViewById<View>(R.id.tvSecond)?.setOnClickListener { cancel() }
        setOnCancelListener { listener.onDeny() }
    }

    /** Lays the sheet out before its first show. */
    fun initDialog() = setup()
}
