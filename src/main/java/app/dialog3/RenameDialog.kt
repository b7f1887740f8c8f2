package app.dialog3

import android.view.View
import app.fragment.ClickHandler as DialogClickHandler
import app.actions.RenameActionCallback
import app.dialog2.BaseActivity
import app.compat.ViewUtils
import app.ui.click.ClickActionHandler2
import app.ui.click.ClickActionListener
import app.ui.click.ClickActionHandler
import app.ui.click.ViewClickHandler
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView

class RenameDialog(
    activity: BaseActivity,
    val fileName: String,
    val enabled: Boolean,
    val listener: RenameDialogListener,
    val hideBadge: Boolean,
    val showExtraAction: Boolean
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    public override fun getLayoutId(): Int = 2131558701

    public override fun onShow() {
    }

    public override fun initViews() {
    val renameView = findViewById<RenameLayoutView?>(2131362081)
    renameView?.setMaxLines(2)
    renameView?.setFileName(this.fileName)
    renameView?.setRenameClickListener(RenameActionCallback(this, 10))

    val itemPdf = findViewById<View?>(2131362566)
    val itemJpg = findViewById<View?>(2131363776)

    // enabled only sets the alpha of these two items, 1 or 0.5; no click handling changes here.
    if (this.enabled) {
        itemPdf?.setAlpha(1f)
        itemJpg?.setAlpha(1f)
    } else {
        itemPdf?.setAlpha(0.5f)
        itemJpg?.setAlpha(0.5f)
    }

    // hideBadge only hides the 2131362380 view; false leaves its layout visibility as is.
    if (this.hideBadge) {
        findViewById<View?>(2131362380)?.setVisibility(View.GONE)
    }

    findViewById<View?>(2131362478)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DialogClickHandler(this, 20)) }
    findViewById<View?>(2131364188)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionListener(this, 27)) }
    findViewById<View?>(2131364158)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler(this, 23)) }
    findViewById<View?>(2131364136)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ViewClickHandler(this, 24)) }

    val actionBadge = findViewById<View?>(2131362379)
    if (actionBadge != null) {
        // The 2131362379 view shows only when showExtraAction is true.
        actionBadge.setVisibility(if (this.showExtraAction) View.VISIBLE else View.GONE)
    }

    findViewById<View?>(2131364155)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler2(this, 21)) }
}


    companion object RenameDialogFactory {
        const val DEFAULT_MODE: Int = 0

        /**
         * Creates and shows a [RenameDialog]; bits 0x10 and 0x20 of [defaultsMask] turn off
         * hideBadge and showExtraAction.
         */
        fun create(
            activity: BaseActivity, fileName: String, enabled: Boolean,
            listener: RenameDialogListener, defaultsMask: Int = 0
        ): RenameDialog {
            // A clear bit means true. Example: mask 0 gives both true, 0x10 gives hideBadge false,
            // 0x30 gives both false.
            val hideBadge = (defaultsMask and 0x10) == 0
            val showExtraAction = (defaultsMask and 0x20) == 0
            val dialog = RenameDialog(activity, fileName, enabled, listener, hideBadge, showExtraAction)
            // The dialog is already shown when returned.
            dialog.showDialog()
            return dialog
        }
    }

    interface RenameDialogListener {
        fun onConfirmed(keepExtension: Boolean)

        fun onDismissed()

        fun onCancel()

        fun onRename()
    }
}
