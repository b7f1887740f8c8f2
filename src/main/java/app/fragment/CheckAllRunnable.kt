package app.fragment

import android.view.View
import app.ai.dialog.RenameAiFolderDialog
import app.ai.dialog.SortDialog
import app.dialog6.RenameFileDialog
import app.enums.SortField
import app.pagesetup.dialog.PageOrientationDialog
import app.sheet.BottomSheetDialogs
import app.sheet.ErrorDialog
import app.sheet.ErrorRetryDialog

/**
 * Shared click listener of the dialogs and lists: [kind] selects the action, [target] is the
 * object it works on. Kinds 5 (rename document "done") and 10 (document list footer "add") are not
 * written yet: their owners' classes do not say what those buttons do.
 */
class CheckAllRunnable(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            6 -> {
                // Clear button of the folder rename dialog empties the name field.
                (target as RenameAiFolderDialog).nameEditText?.setText("")
            }
            7 -> {
                // Third sort row (the first two pick the modified and creation dates): by name.
                val dialog = target as SortDialog
                dialog.currentSelectedSortContentType = SortField.FILE_NAME
                dialog.updateSortIcons()
            }
            15 -> {
                // "Try again" / "Watch an ad to try again" of the error sheet.
                val dialog = target as ErrorDialog
                dialog.listener?.onRetry()
                dialog.dismiss()
            }
            16 -> {
                val dialog = target as ErrorRetryDialog
                dialog.listener?.onRetry()
                dialog.dismiss()
            }
            17 -> {
                // Positive button of the remove-tracking sheet.
                val dialog = target as BottomSheetDialogs
                dialog.listener?.onRemove()
                dialog.dismiss()
            }
            21 -> (target as RenameFileDialog).dismiss()
            28 -> {
                // OK of the orientation sheet reports a changed choice, as the page size sheet's does.
                val dialog = target as PageOrientationDialog
                if (dialog.adapter.selectedType != dialog.selectedType) dialog.listener.onOrientationSelected(dialog.adapter.selectedType)
                dialog.dismiss()
            }
            else -> throw IllegalArgumentException("CheckAllRunnable: no action for kind $kind")
        }
    }
}
