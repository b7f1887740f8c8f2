/*
 * Dispatches a click according to the type code given at construction, first casting the stored
 * target to the class that code expects. Codes 0 and 3 finish an activity, 1 forwards a confirm, 4
 * dismisses a dialog, 2 validates and applies a rename, and any other code hides an erase progress
 * layout. If the type does not match the target's real class, the cast throws ClassCastException
 * on click.
 */
package app.move

import app.analytics.AnalyticsTracker
import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import app.fileutil.FileUtil
import app.pagesetup.dialog.PageSizeDialog
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.setting.PDFPageSizeSettingActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import rename.MenuDialog

internal class ClickHandler(private val target: KeyEvent.Callback, private val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // Back Button
                (target as MoveFolderActivity).finish()
            }
            1 -> {
                // Notify the rename layout listener
                (target as RenameLayoutView).listener?.onConfirm()
            }
            2 -> {
                // Confirm in the rename dialog
                val dialog = (target as MenuDialog)
                // A missing input view or missing text becomes an empty string, and surrounding
                // spaces are trimmed, so "  a  " is checked and saved as "a".
                val name = dialog.nameInput?.text?.toString()?.trim() ?: ""
                // Only result 1 lets the rename go on. Every other code is shown through
                // getErrorMessage, and the dialog stays open.
                when (val result = FileUtil.validateFileName(name)) {
                    1 -> {
                        // The name must exactly match one already present to count as a clash. A
                        // clash shows the message for code -5 and keeps the dialog open.
                        if (dialog.existingNames.contains(name)) {
                            if (dialog.errorLabel != null) {
                                dialog.errorLabel!!.text = dialog.getErrorMessage(-5, dialog.context)
                            }

                            dialog.errorLabel?.isVisible = true
                        } else {
                            AnalyticsTracker.logAction("rename", "rename_ok")

                            // The rename is logged even when the name is unchanged. In that case
                            // the listener is not called and the owner is not flagged, and only
                            // then does the dialog close.
                            if (name == dialog.currentName) {
                                // name unchanged, just close
                                dialog.dismiss()
                            } else {
                                dialog.renameTask.also {
                                    it.owner.changed = true
                                    it.listener.onNameEntered(name)
                                }.also {
                                    dialog.dismiss()
                                }
                            }
                        }
                    }
                    else -> {
                        if (dialog.errorLabel != null) {
                            dialog.errorLabel!!.text = dialog.getErrorMessage(
                                result,
                                dialog.context
                            )
                        }

                        dialog.errorLabel?.isVisible = true
                    }
                }
            }
            3 -> {
                // back button
                (target as PDFPageSizeSettingActivity).finish()
            }
            4 -> {
                (target as PageSizeDialog).dismiss()
            }
            else -> {
                // Hide the progress layout and cancel pending callbacks
                (target as BaseEraseActivity).llProgress?.isVisible = false
                // The cast on the line above smart-casts target, so delayHandler resolves here.
                // Passing null removes every pending callback and message.
                target.delayHandler.removeCallbacksAndMessages(null)
            }
        }
    }
}
