package app.log

import android.content.Context
import app.filter.FilterType
import app.filter.group.BaseGroupAiFilter
import app.filter.group.BlendAlphaFilter
import app.filter.group.ContrastFilter
import app.filter.group.GrayscaleFilter
import app.filter.group.RawFilter
import app.filter.group.ReverseColorFilter
import app.filter2.AutoFilter
import app.filter2.ColorFilter2
import app.filter2.Custom2Filter
import app.filter2.CustomBw1Filter
import app.filter2.CustomBw2Filter
import app.filter2.RemoveShadowFilter
import app.filter2.SuperDocsFilter
import app.filter2.SuperImage2Filter
import app.filter2.SuperImageFilter
import app.filter3.AiFilter
import app.filter3.NoHandwritingFilter
import app.filter3.RemoveWatermarkFilter
import java.io.File

/**
 * The filter list's helpers: the debug log, the group filter that shows a page in a given filter
 * type (at its default values), which types the server processes, and where the page classifier's
 * model is kept.
 */
object Logger2 {

    @JvmStatic
    fun log(message: String) = app.logging.Logger2.log(message)

    @JvmStatic
    fun debug(message: String) = app.logging.Logger2.debug(message)

    /** AI, NO (no handwriting) and NO_WATERMARK are processed on the server. */
    @JvmStatic
    fun isSupported(type: FilterType): Boolean =
        type == FilterType.AI || type == FilterType.NO || type == FilterType.NO_WATERMARK

    @JvmStatic
    fun isAiFilter(type: FilterType): Boolean = isSupported(type)

    /** A new group filter for the type; a type with no group of its own (SUPER) shows the original. */
    @JvmStatic
    fun createFilter(context: Context, type: FilterType): BaseGroupAiFilter = when (type) {
        FilterType.ORIGINAL -> RawFilter(context)
        FilterType.DOCS -> SuperDocsFilter(context)
        FilterType.B_W -> CustomBw1Filter(context)
        FilterType.B_W_PRO -> CustomBw2Filter(context)
        FilterType.ENHANCE2 -> Custom2Filter(context)
        FilterType.INVERT -> ReverseColorFilter(context)
        FilterType.GRAY -> GrayscaleFilter(context)
        FilterType.ENHANCE -> ContrastFilter(context)
        FilterType.DOCUMENT -> BlendAlphaFilter(context)
        FilterType.IMAGE -> SuperImageFilter(context)
        FilterType.IMAGE2 -> SuperImage2Filter(context)
        FilterType.AI -> AiFilter(context)
        FilterType.NO -> NoHandwritingFilter(context)
        FilterType.NO_WATERMARK -> RemoveWatermarkFilter(context)
        FilterType.NO_SHADOW -> RemoveShadowFilter(context)
        FilterType.COLOR -> ColorFilter2(context)
        FilterType.AUTO -> AutoFilter(context)
        FilterType.SUPER -> RawFilter(context)
    }

    @JvmStatic
    fun createGroupFilter(context: Context, type: FilterType): BaseGroupAiFilter = createFilter(context, type)

    /** The classifier's model file in the app's files, or null while it is not there. */
    @JvmStatic
    fun modelPath(context: Context): String? =
        File(context.filesDir, "classify/model").takeIf { it.isFile }?.absolutePath

    @JvmStatic
    fun modelPathOf(context: Context): String? = modelPath(context)
}
