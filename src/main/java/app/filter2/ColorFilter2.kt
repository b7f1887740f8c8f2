/*
 * Produces the colour result by handing the bitmap to TaskRunnable with code 5 on DocFilter.Runner
 * and waiting on a one-count latch. The runner thread fills outRef and counts the latch down, and
 * only then is outRef read and returned. Any throwable is printed, logged under its own tag and
 * turned into null. initFilters registers the same three adjustable models as the other filters
 * here.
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

class ColorFilter2 @JvmOverloads constructor(context: Context) : BaseGroupAiFilter(context) {

    override val type: FilterType
        get() = FilterType.COLOR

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
            // Blocks the calling thread with no timeout until the task counts down.
            latch.await()
            // Null if the task finished without setting a bitmap.
            return outRef.element
        } catch (ex: Throwable) {
            ex.printStackTrace()
            ErrorLogger.log("ntfetimg", ex)
        }
        return null

    }
}
