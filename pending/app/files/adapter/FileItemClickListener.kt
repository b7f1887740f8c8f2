package app.files.adapter

import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.dialogs.ActionBottomSheet
import app.model.DocumentItem
import app.util.fileTypeName
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.merge.MergeDocumentAdapter
import zalrorio.scan.pdf.scanner.free.main.tools.share.ShareDocumentAdapter

// `type` selects which click handler runs on the given adapter.
class FileItemClickListener(
    val owner: RecyclerView.Adapter<*>, val first: Any?, val second: Any?, val type: Int
) : ((Any?) -> Unit) {

    override fun invoke(it: Any?) {
        when (type) {
            0 -> {
                val mp = owner as FilesAdapter
                val holder = first as FilesAdapter.FileViewHolder
                holder.adapterPosition
                val next = second as MediaFileModel

                // Without a host activity, neither the sheet nor the analytics event is shown or
                // logged.
                val host = mp.fragment.getHostActivity() ?: return
                // The menu listener acts on the same file and fragment as the sheet.
                val more = ActionBottomSheet(
                    host, next, FileItemMenuListener(next, mp.fragment, host)
                )
                more.prepare()
                more.show()
                // The event name ends with the file's type name, so counts split per file type.
                AnalyticsTracker.logAction(
                    "files_home",
                    "files_item_more_click_${next.fileTypeName()}"
                )
            }

            1 -> {
                val adapter = owner as MergeDocumentAdapter
                val file = first as DocumentItem
                val holder = second as MergeDocumentAdapter.DocumentHolder

                // A tap toggles membership. The icon is then set from the resulting state, so it
                // always matches the set.
                if (adapter.selectedDocuments.contains(file)) {
                    adapter.selectedDocuments.remove(file)
                } else {
                    adapter.selectedDocuments.add(file)
                }
                holder.selectView.isSelected = adapter.selectedDocuments.contains(file)
                // The listener is notified after every toggle, whether it added or removed the
                // document.
                adapter.mergeListener.onMergeSelectionChanged()
            }

            else -> {
                // Any type other than 0 or 1 is treated as a share-list selection.
                val adapter = owner as ShareDocumentAdapter
                val file = first as DocumentItem
                val holder = second as ShareDocumentAdapter.DocumentViewHolder

                if (adapter.checkedDocuments.contains(file)) {
                    adapter.checkedDocuments.remove(file)
                } else {
                    adapter.checkedDocuments.add(file)
                }
                holder.selectIcon.isSelected = adapter.checkedDocuments.contains(file)
                adapter.shareListener.onShareSelectionChanged()
            }
        }
    }
}
