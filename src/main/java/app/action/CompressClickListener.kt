/*
 * Handles a tap on a file row in the compress list by toggling that file's selection on an IO
 * coroutine. It looks up the compress model by path, refreshes its size from disk, and either
 * deselects it or selects it when the listener accepts it. The pending and selected lists belong
 * to the adapter and are also written by CompressThumbnailCallback. Row and screen updates switch
 * back to the main thread.
 */
package app.action

import android.view.View
import app.presenter.ProgressViewHolder
import files.media.MediaFileModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompressClickListener(
    private val position: Int,
    private val item: MediaFileModel,
    private val adapter: CompressFileAdapter,
    private val holder: ProgressViewHolder
) : (View) -> Unit {
    override fun invoke(v: View) {
        adapter.activity.launch(Dispatchers.IO) {
            val selectedItems = adapter.selectedItems
            val pendingItems = adapter.pendingItems

            // A position outside the current range does nothing; with 5 items, position 5 is
            // ignored.
            if(position in 0..adapter.items.size-1){
                // The model stored by the thumbnail callback is reused so its page count and state
                // carry over; a new one is built only if none matches the path.
                val fileProcess = pendingItems.find {
                    it.originPath == item.filePath
                } ?: DocumentView.createCompressModel(item)
                fileProcess.originFileSize = File(fileProcess.originPath).length()

                // Toggle: deselect, or select only when the listener accepts the file
                if(selectedItems.contains(fileProcess)){
                    selectedItems.remove(fileProcess)
                    withContext(Dispatchers.Main){
                        adapter.updateSelection(holder,fileProcess)
                        adapter.listener.refreshActivityUi()
                    }
                }else{
                    val isCompress = adapter.listener.onPdfCompressSelected(fileProcess)
                    if(isCompress){
                        // Remove-then-add leaves one entry for this file in pending and moves it
                        // to the end.
                        if(pendingItems.contains(fileProcess)) pendingItems.remove(fileProcess)
                        pendingItems.add(fileProcess)
                        selectedItems.add(fileProcess)
                        withContext(Dispatchers.Main){
                            adapter.updateSelection(holder,fileProcess)
                            adapter.listener.refreshActivityUi()
                        }
                    }
                }

            }
        }

    }
}
