package app.startup

import android.content.Context
import app.fileutil.PrefsManager

/** Remembers that the welcome guide of the first launch was gone through to its end. */
class FirstLaunchTracker private constructor(private val context: Context) {

    fun onGuideFinished() {
        PrefsManager.getInstance(context).putBoolean(KEY_GUIDE_FINISHED, true)
    }

    companion object {
        private const val KEY_GUIDE_FINISHED = "first_guide_finished"

        @Volatile
        private var instance: FirstLaunchTracker? = null

        fun getInstance(context: Context): FirstLaunchTracker =
            instance ?: synchronized(this) {
                instance ?: FirstLaunchTracker(context.applicationContext).also { instance = it }
            }
    }
}
