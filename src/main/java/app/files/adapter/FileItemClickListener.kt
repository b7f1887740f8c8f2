/*
 * Serves as one function object that a list adapter installs as a click callback, with `type`
 * choosing one of three behaviours. Type 0 opens an action bottom sheet for a media file in the
 * files list and logs the click under the file's type name. Types 1 and 2 toggle an AiDocument in
 * the owning adapter's selection set, sync the row's indicator and notify the adapter's listener.
 * Each branch casts `owner`, `first` and `second` to its own kinds, so a listener built with
 * values of the wrong kind throws ClassCastException when clicked.
 */
package app.files.adapter

import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.dialogs.ActionBottomSheet
import ai.folder.AiDocument
import app.util.fileTypeName
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.merge.FileListAdapter
import zalrorio.scan.pdf.scanner.free.main.tools.share.DocumentListAdapter

// `type` selects which click handler runs on the given adapter.
class FileItemClickListener(
    val owner: RecyclerView.Adapter<*>, val first: Any?, val second: Any?, val type: Int
) : ((Any?) -> Unit) {

    override fun invoke(it: Any?) {
        when (type) {
            0 -> {
                val adapter = owner as FilesAdapter
                val holder = first as FilesAdapter.FileViewHolder
                holder.adapterPosition
                val next = second as MediaFileModel

                // Without a host activity the branch returns early, so no sheet is shown and no
                // event is logged.
                val host = adapter.fragment.getHostActivity() ?: return
                // The menu listener gets the same file, fragment and host, so menu actions work on
                // the row that was tapped.
                val more = ActionBottomSheet(
                    host, next, FileItemMenuListener(next, adapter.fragment, host)
                )
                more.prepare()
                more.show()
                AnalyticsTracker.logAction(
                    "files_home",
                    "files_item_more_click_${next.fileTypeName()}"
                )
            }

            1 -> {
                val adapter = owner as FileListAdapter
                val file = first as AiDocument
                val holder = second as FileListAdapter.FileViewHolder

                // Tapping an unselected document adds it and tapping it again removes it; the
                // indicator is then set from membership, not from the branch taken.
                if (adapter.selectedItems.contains(file)) {
                    adapter.selectedItems.remove(file)
                } else {
                    adapter.selectedItems.add(file)
                }
                holder.selectionIndicator.isSelected = adapter.selectedItems.contains(file)
                // The callback runs after the set and indicator are updated, so it sees the new
                // selection.
                adapter.callback.onItemsChanged()
            }

            else -> {
                val adapter = owner as DocumentListAdapter
                val file = first as AiDocument
                val holder = second as DocumentListAdapter.DocumentViewHolder

                // Same toggle as type 1, but on this adapter's own set, indicator and selection
                // listener.
                if (adapter.selectedDocuments.contains(file)) {
                    adapter.selectedDocuments.remove(file)
                } else {
                    adapter.selectedDocuments.add(file)
                }
                holder.selectedIndicator.isSelected = adapter.selectedDocuments.contains(file)
                adapter.selectionListener.onSelectionChanged()
            }
        }
    }
}
