package zalrorio.scan.pdf.scanner.free.filter

import android.graphics.Bitmap
import com.dj.lib.ftt.FTT
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A stand-in for the app's native document-effect library (a JNI render pipeline that removes
 * shadows from a photographed page), because that native library is not served. It keeps the
 * same three-step calls, run one at a time on Runner: the pipeline takes a copy of the picture,
 * the effect evens out the paper's lighting while keeping the colours (the FTT stand-in's mild
 * mode), and the result is read back.
 */
object DocFilter {
    /** The one thread the pipeline runs on. */
    @JvmField
    val Runner: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "doc-filter").apply { isDaemon = true }
    }

    private var input: Bitmap? = null
    private var result: Bitmap? = null

    @JvmStatic
    fun nativeInitRenderPipeline(bitmap: Bitmap) {
        input = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        result = null
    }

    @JvmStatic
    fun nativeDocEffectProcess() {
        val bitmap = input ?: return
        result = if (FTT.filterBitmap(null, bitmap, 1)) bitmap else null
        input = null
    }

    /** The processed picture, or null when the effect did not run. */
    @JvmStatic
    fun nativeGetDocProcessResult(): Bitmap? = result.also { result = null }
}
