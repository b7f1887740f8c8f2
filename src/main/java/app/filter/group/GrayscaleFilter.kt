/*
 * Builds the gray filter: processBitmap turns the input gray once with the library grayscale
 * filter, and the stored result then runs through saturation, brightness and sharpen. The
 * saturation filter sits in the CONTRAST slot, so contrast adjustments reach it.
 */
package app.filter.group

import android.content.Context
import android.graphics.Bitmap
import app.ai.filter.RaiFilterData
import app.filter.AdjustType
import app.filter.FilterType
import app.filter.adjust.BrightnessFilter
import app.filter.adjust.SaturationFilter
import app.filter.adjust.SharpenFilter
import app.filter.group.BaseGroupAiFilter.AdjustableAiFilterModel
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter as GrayscaleGpuFilter
import jp.co.cyberagent.android.gpuimage.GPUImage

class GrayscaleFilter(context: Context) : BaseGroupAiFilter(context) {
	override val type: FilterType
		get() = FilterType.GRAY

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

	override suspend fun processBitmap(
		context: Context,
		bitmap: Bitmap,
		filterData: RaiFilterData?
	): Bitmap {
		// Each call uses a new GPUImage, separate from the shared gpuImage that filteredBitmap
		// uses.
		return GPUImage(context).apply {
			setFilter(GrayscaleGpuFilter())
		}.getBitmapWithFilterApplied(bitmap)
	}
}
