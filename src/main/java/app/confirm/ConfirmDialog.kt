package app.confirm

import android.app.Activity
import android.view.View
import app.base2.BaseAppDialog
import app.ui.actions.ClickHandler
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks the user to confirm one action: OK tells [listener] and closes (ClickHandler 17), Cancel
 * only closes.
 */
class ConfirmDialog(activity: Activity, @JvmField var listener: Listener?) : BaseAppDialog(activity) {

    interface Listener {
        fun onConfirm()
    }

    init {
        setUpDialog()
    }

    override fun initViews() {}

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun bindListeners() {
        findViewById<View>(R.id.confirm_tv_ok)?.setOnClickListener { ClickHandler(this, 17).invoke(it) }
        findViewById<View>(R.id.confirm_tv_cancel)?.setOnClickListener { dismiss() }
    }
}
