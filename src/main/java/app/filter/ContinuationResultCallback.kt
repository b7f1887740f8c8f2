/*
 * Bridges an activity-result launch to a suspended coroutine: RESULT_OK resumes the continuation
 * with true, and any other result code resumes it with false.
 */
package app.filter

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ContinuationResultCallback(
    private val continuation: CancellableContinuation<Boolean>
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(it: ActivityResult) {
        if (it.resultCode == Activity.RESULT_OK) {
            // The isActive check skips a continuation that is cancelled or already resumed, since
            // a second resume would throw.
            if (continuation.isActive) {
                continuation.resume(true)
            }
        } else if (continuation.isActive) {
            continuation.resume(false)
        }
    }
}
