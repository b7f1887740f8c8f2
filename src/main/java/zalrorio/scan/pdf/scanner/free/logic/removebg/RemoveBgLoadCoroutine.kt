/*
 * Exports the drawing view's edited result, then passes it with the current page to ImageLoader on
 * the holder's image view, and posts the loaded data back through the drawing view as a
 * BitmapApplyRunnable. The listener gets onLoadStarted first. It gets onLoadFinished(false) here
 * only when the export returns null.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.tools.click.ViewActionHandler2
import app.compat.BitmapApplyRunnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RemoveBgLoadCoroutine(
    private val adapter: PageAdapter,
    private val holder: PageAdapter.PageViewHolder,
    private val position: Int
) {
    suspend fun run() {
        adapter.listener?.onLoadStarted()

        // 1. Load ở background
        val drawingView = holder.drawingView
        // The export runs on the IO dispatcher, and run() suspends until it returns, so the page
        // lookup below always sees the list as it is after the export.
        val input = withContext(Dispatchers.IO) {
            drawingView.exportEditResult()
        }

        // 2. Lấy page hiện tại
        val page = adapter.pages[position]

        // 3. Apply lên UI thread
        if (input != null) {
            val callback = RemoveBgLoadCallback(holder, adapter, position)
            ImageLoader.bindTarget(holder.imageView)
            ImageLoader.load(adapter.context, input, page, ViewActionHandler2(holder, 23), callback)
        } else {
            adapter.listener?.onLoadFinished(false)
        }
    }

    internal class RemoveBgLoadCallback(
        private val holder: PageAdapter.PageViewHolder,
        private val adapter: PageAdapter,
        private val position: Int
    ) : ImageLoadCallback {
        override fun onLoaded(data: Any?) {
            holder.drawingView.post(BitmapApplyRunnable(data, holder, adapter, position))
        }

        override fun onFailed(willRetry: Boolean) { }
    }
}
