/*
 * Produces the no-shadow page by running TaskRunnable with code 5 on DocFilter.Runner and blocking
 * on a one-count latch until it fills outRef. That path is the same one ColorFilter2 uses; only
 * the reported type and the log tag differ. Any throwable is printed, logged and turned into null
 * rather than the input bitmap. initFilters registers contrast, brightness and sharpen models in
 * that order.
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
import app.home.TaskRunnable
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.filter.DocFilter

class RemoveShadowFilter @JvmOverloads constructor(context: Context) : BaseGroupAiFilter(context) {

    override val type: FilterType
        get() = FilterType.NO_SHADOW

    override fun initFilters() {
        filters.add(AdjustableAiFilterModel(AdjustType.CONTRAST, SaturationFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, BrightnessFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
    }

    override suspend fun processBitmap(context: Context, bitmap: Bitmap, data: RaiFilterData?): Bitmap? {
        try {
            val latch = CountDownLatch(1)
            val outRef = Ref.ObjectRef<Bitmap?>()
            DocFilter.Runner.execute(TaskRunnable(5, bitmap, outRef, latch))
            // Blocks the thread without a timeout; outRef is read only after the task counts down.
            latch.await()
            // Null if the task did not store a bitmap.
            return outRef.element
        } catch (ex: Throwable) {
            ex.printStackTrace()
            ErrorLogger.log("ntfetdoc", ex)
        }
        return null
    }
}
