/*
 * Sets up an image filter group with fixed starting values: contrast at 1.34, brightness at 0.105
 * and a default sharpen filter. Unlike the other filters here it overrides no processBitmap, so
 * rendering comes entirely from BaseGroupAiFilter using these three models. Each adjustable filter
 * gets its filterBinding built from itself before any value is set.
 */
package app.filter2

import android.content.Context
import app.filter.group.BaseGroupAiFilter
import app.filter.adjust.AdjustValueAccess
import app.filter.adjust.BrightnessFilter
import app.filter.adjust.ContrastAdjustFilter as ContrastFilter
import app.filter.adjust.SharpenFilter
import app.filter.AdjustType
import app.filter.FilterType

class SuperImage2Filter @JvmOverloads constructor(context: Context) : BaseGroupAiFilter(context) {

    override val type: FilterType
        get() = FilterType.IMAGE2

    override fun initFilters() {

        // The CONTRAST slot holds a real contrast filter here, not a SaturationFilter.
        val contrastFilter: ContrastFilter = ContrastFilter().apply {
            filterBinding = AdjustValueAccess.FilterBuilder.build(this)
            setContrast(1.34f)
        }
        filters.add(AdjustableAiFilterModel(AdjustType.CONTRAST, contrastFilter))

        val brightnessFilter: BrightnessFilter = BrightnessFilter().apply {
            filterBinding = AdjustValueAccess.FilterBuilder.build(this)
            brightness = 0.105f
            // The value is kept both in the brightness field and as the shader uniform at
            // valueLocation, both at 0.105.
            setUniform(0.105f, valueLocation)
        }
        filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, brightnessFilter))

        filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
    }

}
