/*
 * Produces the image page with a single GPUImage pass: a saturation filter set to 0.49 is applied
 * to the input bitmap and the rendered result is returned. No FTT step or copy is involved, so the
 * input is never edited in place. Any throwable is logged and the original bitmap is returned
 * instead.
 */
package app.filter2

import android.content.Context
import android.graphics.Bitmap
import app.ai.filter.RaiFilterData
import app.bridge2.ErrorLogger
import app.filter.group.BaseGroupAiFilter
import app.filter.adjust.BrightnessFilter
import app.filter.adjust.SaturationFilter
import app.filter.adjust.SharpenFilter
import app.filter.AdjustType
import app.filter.FilterType
import jp.co.cyberagent.android.gpuimage.GPUImage

class SuperImageFilter @JvmOverloads constructor(context: Context) : BaseGroupAiFilter(context) {

    override val type: FilterType
        get() = FilterType.IMAGE

    override fun initFilters() {
        filters.add(AdjustableAiFilterModel(AdjustType.CONTRAST, SaturationFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, BrightnessFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
    }

    override suspend fun processBitmap(context: Context, bitmap: Bitmap, data: RaiFilterData?): Bitmap? {

        try {
            var outImg: Bitmap?
            val gpuImage = GPUImage(context)
            val saturationFilter = SaturationFilter()
            saturationFilter.setValue(0.49f)
            gpuImage.setFilter(saturationFilter)
            // GPUImage renders into a new bitmap, leaving the input bitmap as it was.
            outImg = gpuImage.getBitmapWithFilterApplied(bitmap)
            return outImg

        } catch (ex: Throwable) {
            ErrorLogger.log("sfgehert", ex)
        }
        // Reached only after a throwable, so callers get the unfiltered input rather than null.
        return bitmap
    }
}
