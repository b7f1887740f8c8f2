package app.update

import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo

/** Asks the store whether an update is available; [UpdateCallback] gets the answer, null on failure. */
object AppUpdateChecker {
    private const val TAG = "AppUpdateChecker"

    fun interface UpdateCallback {
        fun onResult(info: AppUpdateInfo?)
    }

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }
}
