/*
 * Applies the watermark stored for one page's file path to a view holder; an out-of-range index
 * does nothing, and an unmapped path passes null.
 */
package app.watermark

class WatermarkBindCoroutine(
    private val adapter: WatermarkPicRcvAdapter,
    private val pageIndex: Int,
    private val holder: WatermarkPicRcvAdapter.RcvViewHolder
) {
    suspend fun run() {
        val item = adapter.files.getOrNull(pageIndex) ?: return
        val wmData = adapter.watermarkData[item.fullPath]
        holder.pageView.setWatermarkData(wmData)
    }
}
