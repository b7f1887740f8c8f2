package filters

import app.filter.FilterType

/** An entry of the filter list, standing for one filter. */
interface FilterItem {
    fun getFilterType(): FilterType
}
