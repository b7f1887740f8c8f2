package app.files.adapter

import android.view.View
import files.media.MediaFileModel

/**
 * A long press on a file row outside selection mode selects that file and starts selection mode;
 * in selection mode it does nothing more than a tap would.
 */
class SelectOnLongClick(
    private val adapter: FilesAdapter,
    private val file: MediaFileModel,
    private val holder: FilesAdapter.FileViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        if (adapter.selectionMode) return false
        if (!adapter.selectedItems.contains(file)) {
            adapter.selectedItems.add(file)
        }
        adapter.updateSelectionMode(true)
        return true
    }
}
