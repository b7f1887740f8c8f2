package dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.main.MainActivity

/**
 * Shown once the storage permission was refused for good: Go to settings hands over to
 * [goSettings] (the screen opens the system page and waits for the grant); Not now closes the
 * sheet, runs [onCancel] and tells [listener] that the prompt is closed.
 */
class GoSettingsDialog(
    val activity: Activity,
    private val goSettings: Listener,
    private val listener: MainActivity.DialogListener?,
    private val onCancel: Runnable?
) : BaseAppBottomSheetDialog(activity) {

    interface Listener {
        fun onGoSettings()
    }

    override fun getLayoutId(): Int = R.layout.dialog_main_permission

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_permission_message)?.setText(R.string.main_permission_settings)
        findViewById<TextView>(R.id.tvFirst)?.apply {
            setText(R.string.main_permission_go_settings)
            setOnClickListener {
                dismiss()
                goSettings.onGoSettings()
            }
        }
        findViewById<View>(R.id.tvSecond)?.setOnClickListener { cancel() }
        setOnCancelListener {
            onCancel?.run()
            listener?.onDialogClosed()
        }
    }

    /** Lays the sheet out before its first show. */
    fun initDialog() = setup()
}
