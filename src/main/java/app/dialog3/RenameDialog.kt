/*
 * Bottom sheet for renaming a file, set up by constructor flags. The companion create turns a bit
 * mask into the badge and extra-action flags, builds the dialog and shows it. initViews then puts
 * the current name in RenameLayoutView, dims the PDF and JPG items when not enabled, applies both
 * flags and binds the close, rename, PDF, JPG and share buttons.
 */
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
import zalrorio.scan.pdf.scanner.free.R

class RenameDialog(
    activity: BaseActivity,
    val fileName: String,
    val enabled: Boolean,
    val listener: RenameDialogListener,
    val hideBadge: Boolean,
    val showExtraAction: Boolean
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    public override fun getLayoutId(): Int = R.layout.dialog_ai_document_rename

    public override fun onShow() {
    }

    public override fun initViews() {
    val renameView = findViewById<RenameLayoutView?>(R.id.rename_layout_view)
    renameView?.setMaxLines(2)
    renameView?.setFileName(this.fileName)
    renameView?.setRenameClickListener(RenameActionCallback(this, 10))

    val itemPdf = findViewById<View?>(R.id.rename_item_pdf)
    val itemJpg = findViewById<View?>(R.id.rename_item_jpg)

    // enabled only changes opacity, 1 or 0.5, of the PDF and JPG items; the save buttons below get
    // their click handlers either way.
    if (this.enabled) {
        itemPdf?.setAlpha(1f)
        itemJpg?.setAlpha(1f)
    } else {
        itemPdf?.setAlpha(0.5f)
        itemJpg?.setAlpha(0.5f)
    }

    // hideBadge only hides the R.id.rename_iv_badge view; false leaves its layout visibility as is.
    if (this.hideBadge) {
        findViewById<View?>(R.id.rename_iv_badge)?.setVisibility(View.GONE)
    }

    findViewById<View?>(R.id.dialog_iv_close)?.let { ViewUtils.setOnSingleClickListener(it, 600L, DialogClickHandler(this, 20)) }
    findViewById<View?>(R.id.detail_tv_rename)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionListener(this, 27)) }
    findViewById<View?>(R.id.rename_tv_save_pdf)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler(this, 23)) }
    findViewById<View?>(R.id.rename_tv_save_jpg)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ViewClickHandler(this, 24)) }

    val actionBadge = findViewById<View?>(R.id.rename_iv_extra)
    if (actionBadge != null) {
        // The R.id.rename_iv_extra view shows only when showExtraAction is true.
        actionBadge.setVisibility(if (this.showExtraAction) View.VISIBLE else View.GONE)
    }

    findViewById<View?>(R.id.rename_tv_share)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler2(this, 21)) }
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
            // A clear bit means true: mask 0 gives hideBadge and showExtraAction both true, 0x10
            // gives false and true, 0x30 gives both false; other bits are ignored.
            val hideBadge = (defaultsMask and 0x10) == 0
            val showExtraAction = (defaultsMask and 0x20) == 0
            val dialog = RenameDialog(activity, fileName, enabled, listener, hideBadge, showExtraAction)
            // The dialog is already showing when create returns, so callers get a visible dialog
            // without a separate show call.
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
