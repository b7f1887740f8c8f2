/*
 * Runs FTT mode 1 over a mutable ARGB_8888 copy and returns that copy. FTT's boolean result is
 * ignored, so the copy is returned whether or not filtering changed it. On any throwable the tag
 * is logged and the untouched input bitmap is returned instead of null.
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

class Custom2Filter @JvmOverloads constructor(context: Context) : BaseGroupAiFilter(context) {

    override val type: FilterType
        get() = FilterType.ENHANCE2

    override fun initFilters() {
        filters.add(AdjustableAiFilterModel(AdjustType.CONTRAST, SaturationFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, BrightnessFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
    }

    override suspend fun processBitmap(context: Context, bitmap: Bitmap, data: RaiFilterData?): Bitmap? {
        try {
            // FTT edits pixels in place, so it gets a copy and the caller's bitmap stays
            // unchanged.
            val cloneBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            FTT.filterBitmap(context, cloneBitmap, 1)
            // If copy returned null this throws, and the catch then returns the original bitmap.
            return cloneBitmap!!
        } catch (ex: Throwable) {
            ErrorLogger.log("heterhrt", ex)
        }
        return bitmap
    }
}
