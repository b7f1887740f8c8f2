package app.guide

import android.content.Context

/**
 * Gives the guides (swipe and first-use hints) the context their shown-flags are kept under.
 */
class GuideHelper private constructor(val context: Context) {
    companion object {
        @JvmStatic
        fun of(context: Context): GuideHelper = GuideHelper(context.applicationContext ?: context)
    }
}
