/*
 * On a successful load, posts a DispatchTask with the data, adapter, page, holder and position
 * through the holder's drawing view. onFailed does nothing, whether or not a retry follows.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import ai.folder.AiFile
import app.task2.DispatchTask

internal class RemoveBgResultCallback(
    private val holder: PageAdapter.PageViewHolder,
    private val adapter: PageAdapter,
    private val page: AiFile,
    private val position: Int
) : ImageLoadCallback {
    override fun onLoaded(data: Any?) {
        holder.drawingView.post(DispatchTask(data, adapter, page, holder, position))
    }

    override fun onFailed(willRetry: Boolean) { }
}
