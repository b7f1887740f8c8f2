/*
 * Click handler for the folder screen's selection controls, switched by mode. Mode 0 leaves select
 * mode. Mode 1 toggles select-all and reports the result back to the activity. Any other mode
 * starts FolderSelectionAction, but only when at least one item is selected.
 */
package app.adapter

import android.view.View
import app.folder.FolderSelectionAction
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity

class FolderActionListener(private val activity: ViewFolderActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.exitSelectMode()
            }
            1 -> {
                activity.adapter.toggleSelectAll()
                // The count and the all-selected flag are read after the toggle, so
                // updateSelectState receives the state that toggleSelectAll produced.
                val selectedCount = activity.adapter.getSelectedCount()
                val allFileSelected = activity.adapter.areAllFilesSelected()
                activity.updateSelectState(selectedCount, allFileSelected)
            }
            else -> {
                if (activity.adapter.getSelectedCount() > 0) {
                    FolderSelectionAction.start(activity)
                }
            }
        }
    }
}
