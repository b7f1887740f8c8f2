package app.upgrade2

import android.content.Context

/**
 * The update prompt's state kept for the process: the user count the dialog last showed
 * (persisted under "pi_udsmu", cached here once read).
 */
class UpgradeState private constructor(val context: Context) {
    var cachedPickCount: Int? = null

    companion object {
        @Volatile
        private var state: UpgradeState? = null

        @JvmStatic
        fun stateFor(context: Context): UpgradeState =
            state ?: synchronized(this) {
                state ?: UpgradeState(context.applicationContext).also { state = it }
            }
    }
}
