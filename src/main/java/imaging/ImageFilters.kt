package imaging

import app.filter.FilterType

/**
 * What the filter types do to a picture.
 */
object ImageFilters {
    /** True for a filter that changes the picture (every filter but the original), so its output must be made again when the crop changes. */
    fun isEnhanceFilter(type: FilterType): Boolean = type != FilterType.ORIGINAL
}
