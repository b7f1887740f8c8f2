/*
 * Image-load callback that, on success, posts a BitmapSetRunnable with the data, holder, adapter
 * and position through the drawing view. Failures do nothing.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.zenmerex.BitmapSetRunnable

internal class RemoveBgPostCallback(
    private val holder: PageAdapter.PageViewHolder,
    private val adapter: PageAdapter,
    private val position: Int
) : ImageLoadCallback {
    override fun onLoaded(data: Any?) {
        holder.drawingView.post(BitmapSetRunnable(data, holder, adapter, position))
    }

    override fun onFailed(willRetry: Boolean) { }
}
