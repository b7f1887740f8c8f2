/*
 * Builds the document filter: a custom shader mixes a second texture over the main image, and
 * brightness and sharpen filters follow it. processBitmap hands the raw input to that shader as
 * its second texture and prepares the main image with FTT.filterBitmap, falling back to a GPU
 * saturation pass when that call returns false.
 */
package app.filter.group

import android.content.Context
import android.graphics.Bitmap
import app.ai.filter.RaiFilterData
import app.bridge2.ErrorLogger
import app.filter.AdjustType
import app.filter.FilterType
import app.filter.adjust.AdjustValueAccess
import app.filter.adjust.BlendAlphaShader
import app.filter.adjust.BrightnessFilter
import app.filter.adjust.SaturationFilter
import app.filter.adjust.SharpenFilter
import app.filter.group.BaseGroupAiFilter.AdjustableAiFilterModel
import jp.co.cyberagent.android.gpuimage.util.Rotation
import app.texture.TextureUtil
import com.dj.lib.ftt.FTT
import jp.co.cyberagent.android.gpuimage.GPUImage
import java.nio.ByteBuffer
import java.nio.ByteOrder

class BlendAlphaFilter(context: Context) : BaseGroupAiFilter(context) {
	override val type: FilterType
		get() = FilterType.DOCUMENT

	var contrastFilter: BlendAlphaShader? = null

	override fun initFilters() {
		val value = 0.39999998f
		// The fragment shader mixes by textureColor2.a * mixturePercent and keeps the main
		// texture's alpha: with an opaque second texture and mixturePercent 0.39999998, each
		// channel is 0.6 of the main image plus 0.4 of the second, so a main value of 1.0 against
		// 0.0 gives 0.6.
		BlendAlphaShader(
			"attribute vec4 position;\n" +
					"attribute vec4 inputTextureCoordinate;\n" +
					"attribute vec4 inputTextureCoordinate2;\n" +
					" \n" +
					"varying vec2 textureCoordinate;\n" +
					"varying vec2 textureCoordinate2;\n" +
					" \n" +
					"void main()\n" +
					"{\n" +
					"    gl_Position = position;\n" +
					"    textureCoordinate = inputTextureCoordinate.xy;\n" +
					"    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
					"}", "varying highp vec2 textureCoordinate;\n" +
					" varying highp vec2 textureCoordinate2;\n" +
					"\n" +
					" uniform sampler2D inputImageTexture;\n" +
					" uniform sampler2D inputImageTexture2;\n" +
					" \n" +
					" uniform lowp float mixturePercent;\n" +
					"\n" +
					" void main()\n" +
					" {\n" +
					"   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
					"   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
					"\n" +
					"   gl_FragColor = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a * mixturePercent), textureColor.a);\n" +
					" }"
		).apply {
			inputIndex = -1
			val textureCoords = TextureUtil.getRotatedTextureCoords(Rotation.NORMAL, false)
			// Eight floats, four coordinate pairs, fill the 32 bytes; the float view keeps its own
			// position, so the byte buffer stays at position 0 with all of them readable.
			val buffer = ByteBuffer.allocateDirect(32)
				.order(ByteOrder.nativeOrder())
			buffer.asFloatBuffer().apply {
				put(textureCoords)
				flip()
			}
			this.textureBuffer = buffer

			mixturePercent = 0.5f
			// The binding is built while mixturePercent is 0.5; the value is set afterwards, on
			// the field and on the shader's uniform.
			filterBinding = AdjustValueAccess.FilterBuilder.build(this)

			mixturePercent = value
			setMixturePercent(value, mixturePercentLocation)


		}.also {
			contrastFilter = it
		}.let {
			// The blend shader is kept under CONTRAST, so contrast calls to setFilterValue and
			// matchesFilter act on it.
			AdjustableAiFilterModel(AdjustType.CONTRAST, it)
		}.also {
			filters.add(it)
		}




		filters.add(
			AdjustableAiFilterModel(
				AdjustType.BRIGHTNESS,
				BrightnessFilter()
			)
		)



		filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
	}

	override suspend fun processBitmap(
		context: Context,
		bitmap: Bitmap,
		filterData: RaiFilterData?
	): Bitmap {
		return try {
			contrastFilter?.setSecondBitmap(bitmap)
			// FTT.filterBitmap works on a mutable ARGB_8888 copy, so the input stays untouched for
			// the second texture and for the fallback.
			val processedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

			val isFtt = FTT.filterBitmap(context, processedBitmap, 0)
			// When it returns false, a fresh GPUImage applies saturation 0.49 to the input itself
			// and the copy is dropped; any throwable returns the input unchanged.
			if (!isFtt) {
				val gpuProcessor = GPUImage(context)
				val saturationFilter = SaturationFilter().apply {
					setValue(0.49f)
				}
				gpuProcessor.setFilter(saturationFilter)
				return gpuProcessor.getBitmapWithFilterApplied(bitmap)
			}
			return processedBitmap
		} catch (e: Throwable) {
			ErrorLogger.logError("xfhehrejew", e)
			bitmap
		}
	}
}
