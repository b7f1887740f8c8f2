/*
 * Adds one file to the adapter's selection once CheckRecordContinuation.check returns true, then
 * marks the row's check view and calls the selection listener.
 */
package app.merge.sort

import app.ui.dispatch.UiActionDispatcher
import files.media.MediaFileModel
import logic.cache.CheckRecordContinuation

class SelectionCheckJob {
    private val adapter: MergeFileAdapter
    private val item: MediaFileModel
    private val holder: MergeFileAdapter.FileViewHolder


    internal constructor(
        adapter: MergeFileAdapter,
        item: MediaFileModel,
        vh: MergeFileAdapter.FileViewHolder
    ) {
        this.adapter = adapter
        this.item = item
        holder = vh
    }

    suspend fun run() {
        val test = CheckRecordContinuation.check(
            adapter.context,
            item,
            UiActionDispatcher(adapter, 14)
        )
        if (test) {
            val files = adapter.selectedFiles
            // A file already selected is neither added twice nor reported again to the listener.
            if (!files.contains(item)) {
                files.add(item)
                holder.selectedCheck.setSelected(files.contains(item))
                adapter.selectionListener()
            }
        }
    }
}
