package zalrorio.scan.pdf.scanner.free.logic.file

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.setOnClick
import app.dispatch5.RunnableDispatcher
import app.ui.actions.ViewActionHandler
import app.ui.click.ViewClickHandler
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * Asks to confirm deleting the [fileCount] selected pages. Confirm tells the [host] and closes;
 * cancel only closes.
 */
class FileActionDialog(
    val dialogContext: Activity,
    val fileCount: Int,
    val host: Listener
) : BaseAppBottomSheetDialog(dialogContext, R.style.MyAnimBottomDialogTheme) {

    /** Told when the user confirms. */
    fun interface Listener {
        fun onConfirm()
    }

    /** The host, under the name the confirm button's handler reads it by. */
    val listener: Listener
        get() = host

    override fun getLayoutId(): Int = R.layout.dialog_file_action

    override fun bindViews() {
        RunnableDispatcher(4, this, findViewById<AppCompatTextView>(R.id.tv_file_action_subtitle)).run()
        findViewById<View>(R.id.tv_file_action_confirm)?.setOnClick(listener = ViewActionHandler(this, 23))
        findViewById<View>(R.id.tv_file_action_cancel)?.setOnClick(listener = ViewClickHandler(this, 19))
    }
}
