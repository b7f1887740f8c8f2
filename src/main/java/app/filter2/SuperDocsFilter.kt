/*
 * Produces the docs page with FTT mode 0 on a mutable ARGB_8888 copy. If FTT reports failure, a
 * saturation filter at 0.49 is rendered through GPUImage from the original bitmap instead. This
 * matches AutoFilter's low-level branch, except that errors here return the input bitmap rather
 * than null. The log tag is the only other trace of a failure.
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
import com.dj.lib.ftt.FTT
import jp.co.cyberagent.android.gpuimage.GPUImage

class SuperDocsFilter @JvmOverloads constructor(context: Context) : BaseGroupAiFilter(context) {

    override val type: FilterType
        get() = FilterType.DOCS

    override fun initFilters() {
        filters.add(AdjustableAiFilterModel(AdjustType.CONTRAST, SaturationFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, BrightnessFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
    }

    override suspend fun processBitmap(context: Context, bitmap: Bitmap, data: RaiFilterData?): Bitmap? {
        try {
            var outImg = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            // FTT returns whether it filtered; only false triggers the fallback.
            if (!FTT.filterBitmap(context, outImg, 0)) {
                val gpuImage = GPUImage(context)
                val saturationFilter = SaturationFilter()
                saturationFilter.setValue(0.49f)
                gpuImage.setFilter(saturationFilter)
                // The copy is discarded and the saturation pass starts from the untouched input.
                outImg = gpuImage.getBitmapWithFilterApplied(bitmap)
            }
            // A null copy or GPU result throws here, and the catch returns the original bitmap.
            return outImg!!
        } catch (ex: Throwable) {
            ErrorLogger.log("herhehrd", ex)
        }
        return bitmap
    }
}
