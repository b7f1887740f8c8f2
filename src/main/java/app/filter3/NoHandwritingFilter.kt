package app.filter3

import android.content.Context
import app.filter.FilterType

/**
 * Group AI filter that reports its type as FilterType.NO.
 */
class NoHandwritingFilter(val context5: Context) : GroupAiFilter(context5) {
    override val type: FilterType get() = FilterType.NO
}
