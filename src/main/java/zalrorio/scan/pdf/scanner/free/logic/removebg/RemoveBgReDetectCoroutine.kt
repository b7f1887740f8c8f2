/*
 * Reloads a page's bitmap at a screen-based size and hands it to adapter.updateItem, unless the
 * page's status code is already 1 or more.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import android.graphics.Bitmap
import app.image.BitmapProcessor
import app.image.LongHolder
import app.logging.Logger2

internal class RemoveBgReDetectCoroutine(
    private val adapter: PageAdapter,
    private val position: Int
) {
    suspend fun run() {
        // An out-of-range position ends the run silently. A missing status counts as code 0, so
        // the page is loaded.
        val page = adapter.pages.getOrNull(position) ?: return
        Logger2.log(
            "testRemove onBindViewHolder reDetect position=" + position + " status " + adapter.statuses.get(
                page.getFullPath()
            )
        )
        // Bỏ qua nếu trang đã được detect
        if (adapter.statuses.get(page.getFullPath())?.code
                ?: 0 >= 1
        ) return

        val ctx = adapter.context
        val dm = ctx.resources.displayMetrics
        // Both bounds are 1.5 times the longer screen side, so a 1080x2400 display gives
        // 3600x3600.
        val size = (Math.max(dm.widthPixels, dm.heightPixels) * 1.5f).toInt()
        val path = page.getBestImagePath(ctx)
        val lastEditTime = page.lastEditTime

        // Nothing here switches dispatcher, so this decode runs on whatever context calls run().
        val preprocessBitmap = BitmapProcessor.loadBitmap(path, ctx, size, size, LongHolder(lastEditTime))

        adapter.updateItem(position, preprocessBitmap as Bitmap?, page)
    }
}
