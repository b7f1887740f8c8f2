package filterlist

import app.filter.FilterType

/**
 * The filters the filter list offers, in the order shown.
 */
object FilterGroups {
    private val local = listOf(
        FilterType.AUTO, FilterType.ORIGINAL, FilterType.DOCS, FilterType.ENHANCE, FilterType.ENHANCE2,
        FilterType.B_W, FilterType.B_W_PRO, FilterType.GRAY, FilterType.COLOR, FilterType.IMAGE,
        FilterType.NO_SHADOW, FilterType.INVERT
    )
    private val server = listOf(FilterType.AI, FilterType.NO, FilterType.NO_WATERMARK)

    /**
     * The local filters, preceded by the server-made ones (AI, handwriting and watermark
     * removal) where subscriptions are offered; [darkIcons] only changes how they are drawn.
     */
    fun getFilterTypes(withServerFilters: Boolean, darkIcons: Boolean): List<FilterType> =
        if (withServerFilters) server + local else local
}
