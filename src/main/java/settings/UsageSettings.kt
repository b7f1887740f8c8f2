/*
 * Keeps usage counters in memory behind one lazily created instance. They start at zero, and
 * enabled starts true.
 */
package settings

import android.content.Context

/** The usage counters and limits of the app, kept for the application context. */
class UsageSettings private constructor(val context: Context) {
    var usageLimit: Int = 0
    private var count: Int = 0
    var elapsedTotal: Int = 0
    var itemCount: Int = 0
    var lastMode: Int = 0
    private var on: Boolean = true

    fun setUsageCount(count: Int) {
        this.count = count
    }

    fun setEnabled(enabled: Boolean) {
        on = enabled
    }

    companion object {
        @Volatile
        private var instance: UsageSettings? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists. The
         * first caller's application context is kept, and later contexts are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): UsageSettings =
            instance ?: synchronized(this) { instance ?: UsageSettings(context.applicationContext).also { instance = it } }
    }
}
