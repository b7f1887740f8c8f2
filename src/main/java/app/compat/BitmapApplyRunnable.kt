package app.compat

import android.graphics.Bitmap
import zalrorio.scan.pdf.scanner.free.logic.removebg.PageAdapter

/**
 * Run on a page's view once its edit has loaded: a loaded bitmap becomes the page's picture, and
 * the adapter's listener hears whether the load gave one.
 */
class BitmapApplyRunnable(
    private val data: Any?,
    private val holder: PageAdapter.PageViewHolder,
    private val adapter: PageAdapter,
    private val position: Int
) : Runnable {
    override fun run() {
        val bitmap = data as? Bitmap
        if (bitmap != null && holder.bindingAdapterPosition == position) {
            holder.drawingView.curBitmap = bitmap
            holder.drawingView.setImageBitmap(bitmap)
        }
        adapter.listener?.onLoadFinished(bitmap != null)
    }
}
