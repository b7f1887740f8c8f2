/*
 * Builds the original filter with no preparation step, so the input is stored unchanged. Only
 * saturation in the CONTRAST slot, brightness and sharpen apply over it.
 */
package app.filter.group

import android.content.Context
import app.filter.AdjustType
import app.filter.FilterType
import app.filter.adjust.BrightnessFilter
import app.filter.adjust.SaturationFilter
import app.filter.adjust.SharpenFilter
import app.filter.group.BaseGroupAiFilter.AdjustableAiFilterModel

class RawFilter(context: Context) : BaseGroupAiFilter(context) {
	override val type: FilterType
		get() = FilterType.ORIGINAL

	override fun initFilters() {
		filters.add(
			AdjustableAiFilterModel(
				AdjustType.CONTRAST,
				SaturationFilter()
			)
		)

		filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, BrightnessFilter()))


		filters.add(
			AdjustableAiFilterModel(
				AdjustType.SHARPEN,
				SharpenFilter()
			)
		)
	}

}
