package aidata

import android.content.Context
import app.ai.filter.RaiFilterData

/**
 * Tells the AI filters whether a page's server result is at hand: the request tasks save it at the
 * request's path, and the filter then reads it back; without it the filter falls back to the local one.
 */
object AiFilterPreparer {
    @JvmStatic
    fun prepare(context: Context, data: RaiFilterData): Boolean = data.image != null
}
