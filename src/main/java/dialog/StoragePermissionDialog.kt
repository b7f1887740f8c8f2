package dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.compat.PermissionUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.main.MainActivity

/**
 * The main screen's storage permission sheet: it tells why the files are needed; Allow asks the
 * system for the storage permissions under [requestCode] (the screen's permission result goes
 * on from there), Not now closes the sheet, runs [onCancel] and tells [listener] that the prompt
 * is closed so the next startup prompt may show.
 */
class StoragePermissionDialog(
    val activity: Activity,
    private val requestCode: Int,
    private val listener: MainActivity.DialogListener?,
    private val onCancel: Runnable?
) : BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_main_permission

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_permission_message)?.setText(R.string.main_permission_storage)
        findViewById<TextView>(R.id.tvFirst)?.apply {
            setText(R.string.main_permission_allow)
            setOnClickListener {
                dismiss()
                PermissionUtils.requestPermissions(activity, requestCode)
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
