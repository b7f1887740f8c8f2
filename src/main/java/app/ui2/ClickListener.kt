package app.ui2

import android.view.View
import app.ai.dialog.RenameAiDocumentDialog2
import app.ai.dialog.SortDialog
import app.crop.BaseCropActivity
import app.crop.CropOptionsDialog
import app.dialog6.RenameFileDialog
import app.enums.SortField
import app.enums.SortOrder2
import app.sheet.AiCardFilterDialog
import app.sheet.ConfirmDismissDialog

/**
 * Shared click listener of the dialogs and screens: [kind] selects the action, [target] is the
 * object it works on.
 */
class ClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            // The quality sheet's body takes the tap, so that it never reaches what lies behind.
            1 -> {}
            6 -> (target as RenameAiDocumentDialog2).nameEditText?.setText("")
            7 -> {
                // Second order row: descending for names, oldest first (ASC) for the dates.
                val dialog = target as SortDialog
                dialog.currentSelectedSortOrderType =
                    if (dialog.currentSelectedSortContentType == SortField.FILE_NAME) SortOrder2.DESCENDING else SortOrder2.ASCENDING
                dialog.updateSortIcons()
            }
            // The crop screen's OK: the crop's done.
            10 -> (target as BaseCropActivity).startSaveAsync(true)
            11 -> (target as CropOptionsDialog).dismiss()
            20 -> {
                val dialog = target as AiCardFilterDialog
                dialog.listener.onConfirm()
                dialog.dismiss()
            }
            21 -> {
                // "Apply to all" is the save path (listener.onCancel); the dismiss listener reads
                // isConfirmed.
                val dialog = target as ConfirmDismissDialog
                dialog.isConfirmed = true
                dialog.listener?.onCancel()
                dialog.dismiss()
            }
            27 -> {
                // The row around the eye icon forwards its tap to the icon.
                (target as RenameFileDialog).toggleIcon?.performClick()
            }
            else -> throw IllegalArgumentException("ClickListener: no action for kind $kind")
        }
    }
}
