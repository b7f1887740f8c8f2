/*
 * Runs a page through an optional one-off preparation step and then a chain of adjustable GPU
 * filters. Subclasses fill filters in initFilters and may override processBitmap. applyBitmap runs
 * that step on Dispatchers.Default and stores the result as bitmap, and filteredBitmap renders
 * bitmap through the whole chain with the shared gpuImage. setFilterValue and matchesFilter reach
 * entries of the chain by AdjustType.
 */
package app.filter.group

import android.content.Context
import android.graphics.Bitmap
import app.ai.filter.RaiFilterData
import app.bitmap.BitmapUtils
import app.bridge2.ErrorLogger
import app.filter.AdjustType
import app.filter.FilterType
import app.filter.adjust.AdjustValueAccess
import app.log.Logger2
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment

abstract class BaseGroupAiFilter(protected val context: Context) {
	val filters = ArrayList<AdjustableAiFilterModel>(3)
	protected val gpuImage = try {
		GPUImage(context)
	} catch (e: Exception) {
		ErrorLogger.logError("fjhgug", e)
		null
	}
	var bitmap: Bitmap? = null
		private set

	/**
	 * filters and gpuImage are declared above this block because initializers and init blocks run
	 * in source order; placed below, filters would still be null when initFilters adds to it.
	 */
	init {
		initFilters()
	}

	protected abstract fun initFilters()

	open fun isCustomAdjustable(): Boolean {
		return false
	}

	abstract val type: FilterType

	fun filterType(): FilterType = type

	/** The names the subscription helper reads: the type, a paid (server) filter, a cached output. */
	fun d(): FilterType = type
	fun g(): Boolean = isAiFilter()
	fun h(): Boolean = isCachable()

	/** The server-processed filters (AI, no handwriting, no watermark). */
	fun isAiFilter(): Boolean = this is app.filter3.GroupAiFilter

	/**
	 * Only the first model of a matching type is set; with no match nothing changes, and a filter
	 * that does not implement AdjustValueAccess makes the cast throw.
	 */
	fun setFilterValue(type: AdjustType, value: Float) {
		this.filters.forEach {
			if (it.type == type) {
				(it.filter as AdjustValueAccess).setValue(value)
				return
			}
		}
	}

	val filteredBitmap: Bitmap?
		get() {
		if (bitmap == null) return null
		val filtersList = try {
			ArrayList<GPUImageFilter>().apply {

				filters.forEach { f ->
					add(f.filter)
				}

			}.let {
				GPUImageFilterGroup(it)
			}
		} catch (e: Throwable) {
			ErrorLogger.logError("htyrrrtw", e)
			return null
		}

		val gpuImage = gpuImage
		try {
			gpuImage?.setFilter(filtersList)
			// With no gpuImage the stored bitmap comes back unfiltered; a failure while building
			// the group or rendering returns null.
			return gpuImage?.getBitmapWithFilterApplied(bitmap) ?: bitmap
		} catch (e: Throwable) {
			ErrorLogger.logError("htyrrrtw", e)
			return null
		}
	}

	/**
	 * Returns false at the first AdjustType both groups share with unequal values; types present
	 * on only one side are skipped, so groups with nothing in common match.
	 */
	fun matchesFilter(adjustment: FilterAdjustment): Boolean {
		val group = Logger2.createFilter(adjustment, type)
		group.filters.forEach { filter ->
			this.filters.forEach { f ->
				if (filter.type == f.type) {
					val newValue = (filter.filter as AdjustValueAccess).getValue()
					val currentValue = (f.filter as AdjustValueAccess).getValue()
					if (currentValue != newValue) {
						return false
					}
				}
			}
		}

		return true
	}

	open fun isCachable(): Boolean {
		return false
	}

	protected open suspend fun processBitmap(
		context: Context,
		bitmap: Bitmap,
		filterData: RaiFilterData?
	): Bitmap? {
		return bitmap
	}

	data class AdjustableAiFilterModel(
		val type: AdjustType,
		val filter: GPUImageFilter
	)

	/**
	 * If processing throws, the error is logged and bitmap keeps its earlier value, while
	 * inputBitmap already points at the new input.
	 */
	suspend fun applyBitmap(bitmap: Bitmap, filterData: RaiFilterData?) {
		inputBitmap = bitmap
		withContext(Dispatchers.Default) {
			try {
				this@BaseGroupAiFilter.bitmap = processBitmap(context, BitmapUtils.makeEvenSize(bitmap), filterData)
			} catch (e: Throwable) {
				ErrorLogger.logError("xhehehwreff", e)
			}
		}
	}

	/** The picture last handed to [applyBitmap], until [releaseBitmap] frees it. */
	var inputBitmap: Bitmap? = null

	/** Frees [input] once applying is done, unless the filter kept that very picture as its own. */
	fun releaseBitmap(input: Bitmap) {
		// The check is by identity: when the stored bitmap is this same object, it is left alive
		// so the stored result is not recycled.
		if (input !== bitmap && !input.isRecycled) input.recycle()
		if (inputBitmap === input) inputBitmap = null
	}

	fun setBitmap(bitmap: Bitmap) {
		this.bitmap = BitmapUtils.makeEvenSize(bitmap)

		// The second texture gets the picture as passed, not the makeEvenSize result.
		if (this is BlendAlphaFilter) {
			contrastFilter?.setSecondBitmap(bitmap)
		}
	}
}
