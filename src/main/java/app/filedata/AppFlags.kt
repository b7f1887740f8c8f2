package app.filedata

import android.content.Context

/**
 * One-time flags of the app kept beside the settings; each is cached here after its first read
 * from the preferences and null until then.
 */
class AppFlags(val context: Context) {
    /** Whether the trial's exceed card was shown and logged once (a_pb_iue). */
    var exceedCardShown: Boolean? = null

    companion object {
        @Volatile
        private var instance: AppFlags? = null

        fun getInstance(context: Context): AppFlags =
            instance ?: synchronized(this) {
                instance ?: AppFlags(context.applicationContext).also { instance = it }
            }
    }
}
