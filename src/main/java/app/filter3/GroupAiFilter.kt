/*
 * Applies an AI-prepared image when that works, and otherwise falls back to a colour filter or an
 * automatic filter. processBitmap runs on the Default dispatcher and first tries AiFilterPreparer
 * and BitmapProcessor. Once preparation fails, raiData.failed stays set, so later calls skip the
 * AI path. It stamps each BitmapProcessor call with the shared MonotonicClock value.
 */
package app.filter3

import android.content.Context
import android.graphics.Bitmap
import aidata.AiFilterPreparer
import app.ai.filter.RaiFilterData
import app.filter.group.BaseGroupAiFilter
import app.filter.group.BaseGroupAiFilter.AdjustableAiFilterModel
import app.filter2.AutoFilter
import app.filter2.ColorFilter2
import app.filter2.LevelListener
import app.image.BitmapProcessor
import app.pack.MonotonicClock
import app.filter.AdjustType
import app.filter.adjust.BrightnessFilter
import app.filter.adjust.ContrastAdjustFilter
import app.filter.adjust.SharpenFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.image.LongHolder
import app.logging.Logger2

abstract class GroupAiFilter(val context3: Context) : BaseGroupAiFilter(context3), LevelListener {
    /**
     * The level set through LevelListener; it overrides raiData.level when the automatic fallback
     * runs.
     */
    var strength: Float? = null

    override fun setLevel(level: Float) {
        strength = level
    }

    /**
     * Adds the adjustable steps in this order: contrast, brightness, then sharpen.
     */
    override fun initFilters() {
        filters.add(AdjustableAiFilterModel(AdjustType.CONTRAST, ContrastAdjustFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, BrightnessFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
    }

    override fun isCustomAdjustable(): Boolean = true
    override fun isCachable(): Boolean = true

    override suspend fun processBitmap(
        context: Context,
        bitmap: Bitmap,
        raiData: RaiFilterData?
    ): Bitmap? = withContext(Dispatchers.Default) {
        var result: Bitmap? = null;
        if (raiData != null && !raiData.failed) {
            val ok = AiFilterPreparer.prepare(context, raiData)
            Logger2.log("AIGroupAiFilter processBitmap isSuccess:" + ok)

            if (!ok) {
                raiData.failed = true
            } else {
                // When raiData has no size, the larger image side is used for both dimensions; for
                // example, a 800x600 bitmap gives 800 by 800.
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
        }

        // This also catches a failure that was just marked above. A null result from a successful
        // BitmapProcessor call is returned as it is.
        if (raiData == null || raiData.failed) {
            if (raiData != null && raiData.colorFallback) {
                val colorFilter = ColorFilter2(context)
                colorFilter.applyBitmap(bitmap, null)
                return@withContext colorFilter.bitmap
            }
            val autoFilter = AutoFilter(context)
            // With no strength and no raiData level, AutoFilter keeps its own default level.
            val finalLevel = strength ?: raiData?.level
            if (finalLevel != null) {
                autoFilter.setLevel(finalLevel)
            }

            autoFilter.applyBitmap(bitmap, null)
            result = autoFilter.bitmap
        }
        return@withContext result
    }
}
