/*
 * Builds the enhance filter with no preparation step, so the input is stored as is. The chain
 * applies a contrast filter, set to 2.062 after its binding is built, then brightness, then
 * sharpen.
 */
package app.filter.group

import android.content.Context
import app.filter.AdjustType
import app.filter.FilterType
import app.filter.adjust.AdjustValueAccess
import app.filter.adjust.BrightnessFilter
import app.filter.adjust.ContrastAdjustFilter
import app.filter.adjust.SharpenFilter
import app.filter.group.BaseGroupAiFilter.AdjustableAiFilterModel

class ContrastFilter(context: Context) : BaseGroupAiFilter(context) {
	override val type: FilterType
		get() = FilterType.ENHANCE

	override fun initFilters() {
		filters.add(
			AdjustableAiFilterModel(
				AdjustType.CONTRAST,
				ContrastAdjustFilter().apply {
					filterBinding = AdjustValueAccess.FilterBuilder.build(this)
					setContrast(2.062f)
				}
			)
		)

		filters.add(
			AdjustableAiFilterModel(
				AdjustType.BRIGHTNESS,
				BrightnessFilter()
			)
		)

		filters.add(
			AdjustableAiFilterModel(
				AdjustType.SHARPEN,
				SharpenFilter()
			)
		)


	}

}
