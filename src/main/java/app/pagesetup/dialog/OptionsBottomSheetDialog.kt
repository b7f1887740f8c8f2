package app.pagesetup.dialog

import android.app.Activity
import android.view.View
import app.ui.click.MultiRoleCallback
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.view.ItemClickListener
import signature.ActionClickListener

class OptionsBottomSheetDialog(
    activity: Activity,
    val listener: MultiRoleCallback
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    override fun getLayoutId(): Int = 2131558706

    override fun setupContent() {
    }

    override fun bindViews() {
        // A missing view is skipped rather than throwing; each listener holds this dialog plus a
        // fixed code.
        findViewById<View>(2131363638)?.setOnClickListener(ActionClickListener(this, 12))
        // The layout may omit either button, so each one is wired only if found.
        findViewById<View>(2131363636)?.setOnClickListener(ItemClickListener(this, 5))
    }
}
