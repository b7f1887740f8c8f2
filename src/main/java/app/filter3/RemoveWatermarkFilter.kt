/*
 * Removes watermarks through the same AI preparation and processing path as GroupAiFilter. It
 * returns the input bitmap unchanged instead of running any colour or automatic fallback.
 */
package app.filter3

import android.content.Context
import android.graphics.Bitmap
import aidata.AiFilterPreparer
import app.ai.filter.RaiFilterData
import app.image.BitmapProcessor
import app.pack.MonotonicClock
import app.filter.FilterType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.image.LongHolder

class RemoveWatermarkFilter(val context6: Context) : GroupAiFilter(context6) {
    override val type: FilterType get() = FilterType.NO_WATERMARK

    override suspend fun processBitmap(
        context: Context,
        bitmap: Bitmap,
        raiData: RaiFilterData?
    ): Bitmap? = withContext(Dispatchers.Default) {
        // Without usable AI data, the original bitmap is returned with no processing.
        if (raiData == null || raiData.failed) {
            return@withContext bitmap
        } else {
            val ok = AiFilterPreparer.prepare(context, raiData)

            var result: Bitmap? = null;

            if (!ok) {
                // Marking the failure makes this call and every later call return the original
                // bitmap.
                raiData.failed = true
            } else {
                val size = raiData.size ?: maxOf(bitmap.width, bitmap.height)
                val localTime = System.currentTimeMillis()

                // Keep the timestamp strictly increasing
                if (localTime > MonotonicClock.lastTime) {
                    MonotonicClock.lastTime = localTime
                } else {
                    MonotonicClock.lastTime++
                }

                result = BitmapProcessor.process(raiData.path, context, size, size, LongHolder(MonotonicClock.lastTime))
            }

            // Failed is still false here only after a successful preparation, so result may be
            // null if BitmapProcessor returned null.
            if (!raiData.failed) {
                return@withContext result;
            }
        }
        return@withContext bitmap;
    }
}
