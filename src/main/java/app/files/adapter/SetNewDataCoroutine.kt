/*
 * Swaps a new file list into FilesAdapter, choosing between a full rebind and a DiffUtil update.
 * It then optionally scrolls to the top and runs onDone, both on the main thread.
 * SetNewDataCoroutine wraps the same call as a suspend function of a CoroutineScope so it can be
 * handed to a launcher.
 */
package app.files.adapter

import androidx.recyclerview.widget.DiffUtil
import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

suspend fun setDataCoroutine(adapter: FilesAdapter, newData: ArrayList<MediaFileModel>, scrollToTop: Boolean, onDone: () -> Unit) {
    val oldSize = adapter.dataList.size
    // Full refresh when the list is empty or its size changes by more than 20. Example: 50 to 75
    // items rebinds everything, and 50 to 60 is diffed.
    if (oldSize == 0 || abs(newData.size - adapter.dataList.size) > 20) {
        // 全量刷新（无动画）
        withContext(Dispatchers.Main) {
            adapter.dataList.clear()
            adapter.dataList.addAll(ArrayList(newData))
            adapter.notifyDataSetChanged()
            if (scrollToTop) adapter.listener.scrollToTop()
            onDone()
        }
    } else {
        // 差异更新：在当前协程中算 DiffUtil → 主线程更新数据 + dispatch + 回调
        val newList = ArrayList(newData)
        // The diff runs on the caller's dispatcher against the live dataList. That list must not
        // change before the Main block replaces it, or the dispatched updates won't match the
        // adapter.
        val diffResult = DiffUtil.calculateDiff(FileListDiffCallback(adapter.dataList, newList))
        withContext(Dispatchers.Main) {
            adapter.dataList.clear()
            adapter.dataList.addAll(ArrayList(newData))
            // The list is replaced before dispatching, so rebinds caused by the dispatch read the
            // new data.
            diffResult.dispatchUpdatesTo(adapter)
            if (scrollToTop) adapter.listener.scrollToTop()
            onDone()
        }
    }
}

/**
 * setDataCoroutine as a coroutine body that can be handed to a launcher. The last slot is the
 * continuation the coroutine resumes; none is needed here.
 */
class SetNewDataCoroutine(
    private val adapter: FilesAdapter,
    private val newData: ArrayList<MediaFileModel>,
    private val scrollToTop: Boolean,
    private val onDone: () -> Unit,
    private val completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = setDataCoroutine(adapter, newData, scrollToTop, onDone)
}
