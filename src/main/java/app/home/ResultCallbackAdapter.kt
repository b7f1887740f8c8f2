/*
 * Wraps a no-argument callback so that it can serve both as an activity-result callback and as a
 * scan animation dialog callback.
 */
package app.home

import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import ui.dialog3.ScanAnimationDialog

class ResultCallbackAdapter(private val callback: Function0<*>, private val kind: Int) :
    BaseAppActivity.ActivityResultCallback,
    ScanAnimationDialog.Callback {

    override fun onResult2(result: ActivityResult) {
        when (kind) {
            0 -> {
                // -1 is Activity.RESULT_OK, so cancelled or failed results skip the callback; both
                // kinds behave the same way.
                if (result.resultCode == -1) {
                    callback.invoke()
                }
            }
            else -> {
                if (result.resultCode == -1) {
                    callback.invoke()
                }
            }
        }
    }

    override fun onAction() {
        callback.invoke()
    }
}
