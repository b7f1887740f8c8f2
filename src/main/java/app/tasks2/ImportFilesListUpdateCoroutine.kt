/*
 * Replaces an import adapter's items with a new list, choosing between an animated DiffUtil update
 * and a full refresh. The diff is computed on the caller's dispatcher; the list changes and
 * adapter notification run on the main thread.
 */
package app.tasks2

import androidx.recyclerview.widget.DiffUtil
import app.files.adapter.FileListDiffCallback
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFileListAdapter

public suspend fun setNewData(mediaState: ImportFileListAdapter, newItems: List<MediaFileModel>) {
    // Small changes are dispatched through DiffUtil; otherwise the whole list is refreshed.
    if (mediaState.items.size != 0) {
        // For example, 100 to 115 items (difference 15) uses the diff, while 100 to 130 falls
        // through to the full refresh below.
        if (kotlin.math.abs(newItems.size - mediaState.items.size) <= 20) {
            // Copies keep the diff's inputs apart from the list that is cleared afterwards.
            val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(FileListDiffCallback(ArrayList(mediaState.items), ArrayList(newItems)))
            withContext(Dispatchers.Main) {
                mediaState.items.clear()
                mediaState.items.addAll(ArrayList(newItems))
                diffResult.dispatchUpdatesTo(mediaState)
            }
            return
        }
    }
    withContext(Dispatchers.Main) {
        mediaState.items.clear()
        mediaState.items.addAll(ArrayList(newItems))
        mediaState.notifyDataSetChanged()
    }
}
