/*
 * Builds the invert filter: processBitmap inverts the colors once with its own shader pair through
 * a fresh GPUImage. Saturation in the CONTRAST slot, brightness and sharpen then apply over the
 * stored result.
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
import app.pair.NameValue
import jp.co.cyberagent.android.gpuimage.GPUImage

class ReverseColorFilter(context: Context) : BaseGroupAiFilter(context) {
	override val type: FilterType
		get() = FilterType.INVERT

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
		// The fragment shader replaces each color channel with 1.0 minus its value and keeps
		// alpha, so a pixel (0.2, 0.7, 1.0, 1.0) becomes (0.8, 0.3, 0.0, 1.0); the vertex shader
		// only passes positions and coordinates through.
		return GPUImage(context).apply {
			setFilter(
				NameValue(
					"attribute vec4 position;\n" +
							"attribute vec4 inputTextureCoordinate;\n" +
							" \n" +
							"varying vec2 textureCoordinate;\n" +
							" \n" +
							"void main()\n" +
							"{\n" +
							"    gl_Position = position;\n" +
							"    textureCoordinate = inputTextureCoordinate.xy;\n" +
							"}",
					"varying highp vec2 textureCoordinate;\n" +
							"\n" +
							"uniform sampler2D inputImageTexture;\n" +
							"\n" +
							"void main()\n" +
							"{\n" +
							"    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
							"    \n" +
							"    gl_FragColor = vec4((1.0 - textureColor.rgb), textureColor.w);\n" +
							"}"
				)
			)
		}.getBitmapWithFilterApplied(bitmap)
	}
}
