/*
 * Resumes the fetch coroutine with Failed(0) when the Play fetch task fails, but only while the
 * continuation is still active, that is, neither cancelled nor already resumed.
 */
package dynamicfeature

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** OnFailureListener for the Play Core fetch() call. */
internal class FailureListener(private val callback: CancellableContinuation<DownloadFeatureState>):
    OnFailureListener
{
    override fun onFailure(e: Exception) {
        if (callback.isActive) callback.resume(DownloadFeatureState.Failed(0))
    }
}
