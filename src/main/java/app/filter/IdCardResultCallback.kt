/*
 * Resumes a suspended coroutine from an ID card activity result, with true for RESULT_OK and false
 * for any other code.
 */
package app.filter

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import kotlinx.coroutines.CancellableContinuation
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import kotlin.coroutines.resume

class IdCardResultCallback(
    private val activity: FilterActivity,
    private val continuation: CancellableContinuation<Boolean>
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(it: ActivityResult) {
        if (it.resultCode == Activity.RESULT_OK) {
            // On success the sub_filter_idcard flag is set on the activity before resuming, so the
            // resumed coroutine already sees it recorded.
            activity.putSubFilterFlag(
                "sub_filter_idcard",
                true
            )
            // The continuation is resumed only while it is active, which skips one that is
            // cancelled or already resumed.
            if (continuation.isActive) {
                continuation.resume(true)
            }
        } else if (continuation.isActive) {
            continuation.resume(false)
        }
    }
}
