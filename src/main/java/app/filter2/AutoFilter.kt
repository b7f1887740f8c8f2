/*
 * Filters a page according to a single level value and picks one of two processing paths by
 * comparing it with 0.2. The level comes from the request data, else from setLevel, else from a
 * classifier score over the stored image or the given bitmap. Low levels get FTT mode 0 on a
 * mutable copy, falling back to a 0.49 saturation pass. Higher levels hand the bitmap to
 * TaskRunnable code 5 on DocFilter.Runner and block until its latch opens. Errors are logged and
 * yield null.
 */
package app.filter2

import android.content.Context
import android.graphics.Bitmap
import app.ai.filter.RaiFilterData
import app.bridge2.ErrorLogger
import app.log.Logger2
import app.home.TaskRunnable
import app.filter.group.BaseGroupAiFilter
import app.filter.adjust.BrightnessFilter
import app.filter.adjust.SaturationFilter
import app.filter.adjust.SharpenFilter
import app.filter.AdjustType
import app.filter.FilterType
import app.image.BitmapProcessor
import com.dj.lib.ftt.FTT
import com.lib.classify.SimpleClassifier
import java.util.concurrent.CountDownLatch
import jp.co.cyberagent.android.gpuimage.GPUImage
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.filter.DocFilter

class AutoFilter @JvmOverloads constructor(context: Context) : BaseGroupAiFilter(context), LevelListener {

    /**
     * Null until setLevel is called; used only when the request data carries no level.
     */
    @JvmField
    var level: Float? = null

    override fun setLevel(level: Float) {
        this.level = level
    }

    override val type: FilterType
        get() = FilterType.AUTO

    override fun initFilters() {
        filters.add(AdjustableAiFilterModel(AdjustType.CONTRAST, SaturationFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.BRIGHTNESS, BrightnessFilter()))
        filters.add(AdjustableAiFilterModel(AdjustType.SHARPEN, SharpenFilter()))
    }

    override suspend fun processBitmap(context: Context, bitmap: Bitmap, data: RaiFilterData?): Bitmap? {

        // Shared holder for the result: the low branch writes it directly, the other branch lets
        // TaskRunnable fill it on the runner thread.
        val outRef = Ref.ObjectRef<Bitmap?>()

        val level = try {
            data?.level ?: this.level ?: run {
                val path = data?.image?.path
                // The classifier reads the stored image when there is one, else the given bitmap
                val source = if (path == null || path.length <= 0) {
                    bitmap
                } else {
                    BitmapProcessor.loadBitmap(path, context, bitmap.width, bitmap.height)
                }
                try {
                    // A null model path gives -1f, which takes the low branch; a classifier
                    // exception gives 1f, which takes the runner branch.
                    Logger2.modelPath(context)?.let { classifier -> SimpleClassifier.classifyBitmap(source, classifier) } ?: -1f
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                    ErrorLogger.log("tfmde", ex)
                    1f
                }
            }
        } catch (ex: Throwable) {
            // Reached when loading the stored image or another step outside the inner try throws;
            // no filtering is attempted.
            ex.printStackTrace()
            ErrorLogger.log("ntfetauto", ex)
            return null
        }
        try {
            // For example, 0.15 takes the FTT branch, while exactly 0.2 or 1f goes to the runner.
            if (level < 0.2) {
                outRef.element = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                // FTT writes into the copy in place; on a false return the saturation pass is
                // rendered from the original bitmap and the copy is dropped.
                if (!FTT.filterBitmap(context, outRef.element, 0)) {
                    val gpuImage = GPUImage(context)
                    val saturationFilter = SaturationFilter()
                    saturationFilter.setValue(0.49f)
                    gpuImage.setFilter(saturationFilter)
                    outRef.element = gpuImage.getBitmapWithFilterApplied(bitmap)
                }
            }
            else {
                val latch = CountDownLatch(1)
                DocFilter.Runner.execute(TaskRunnable(5, bitmap, outRef, latch))
                // await has no timeout and blocks the thread, so outRef is read only after
                // TaskRunnable counts the latch down.
                latch.await()
            }
            // May be null if the task left outRef unset.
            return outRef.element
        } catch (ex: Throwable) {
            ex.printStackTrace()
            ErrorLogger.log("ntfetauto", ex)
        }
        return null
    }
}
