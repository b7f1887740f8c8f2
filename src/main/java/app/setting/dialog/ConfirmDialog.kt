package app.setting.dialog

import android.app.Activity
import android.view.View
import app.base2.BaseAppDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * The settings screen's exit confirmation (ExitDialogClickListener): OK closes the screen, cancel
 * stays on it.
 */
class ConfirmDialog(private val activity: Activity) : BaseAppDialog(activity) {

    fun setup() = setUpDialog()

    override fun initViews() = Unit

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun bindListeners() {
        findViewById<View>(R.id.confirm_tv_ok)?.setOnClickListener {
            dismiss()
            activity.finish()
        }
        findViewById<View>(R.id.confirm_tv_cancel)?.setOnClickListener { dismiss() }
    }
}
