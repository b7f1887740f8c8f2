/*
 * Group AI filter that reports its type as FilterType.AI.
 */
package app.filter3

import android.content.Context
import app.filter.FilterType

class AiFilter(val context4: Context) : GroupAiFilter(context4) {
    override val type: FilterType get() = FilterType.AI
}
