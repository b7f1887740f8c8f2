/*
 * Builds a black and white page in two passes. FTT mode 0 filters a mutable ARGB_8888 copy in
 * place, then GPUImage renders a grayscale version of that copy, which is returned. FTT's boolean
 * result is ignored, so grayscale is applied either way. Any throwable is logged and the original
 * bitmap is returned unchanged.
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter as GrayscaleGpuFilter
import com.dj.lib.ftt.FTT
import jp.co.cyberagent.android.gpuimage.GPUImage

class CustomBw1Filter @JvmOverloads constructor(context: Context) : BaseGroupAiFilter(context) {

    override val type: FilterType
        get() = FilterType.B_W

    override fun initFilters() {
        filters.add(AdjustableAiFilterModel(AdjustType.CONTRAST, SaturationFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, BrightnessFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
    }

    override suspend fun processBitmap(context: Context, bitmap: Bitmap, data: RaiFilterData?): Bitmap? {
        try {
            val cloneBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            // Differs from CustomBw2Filter only in this mode argument, 0 here against 1 there.
            FTT.filterBitmap(context, cloneBitmap, 0)
            val gpuImage = GPUImage(context)
            gpuImage.setFilter(GrayscaleGpuFilter())
            // GPUImage renders a new bitmap; the filtered copy is not returned itself.
            return gpuImage.getBitmapWithFilterApplied(cloneBitmap)
        } catch (ex: Throwable) {
            ErrorLogger.log("h3erhdgg", ex)
        }
        return bitmap
    }
}
