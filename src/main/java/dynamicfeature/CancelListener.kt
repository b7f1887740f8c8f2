/*
 * Ignores fetch task cancellation; it never resumes the waiting coroutine.
 */
package dynamicfeature

import com.google.android.gms.tasks.OnCanceledListener

internal object CancelListener: OnCanceledListener {
    override fun onCanceled() {
    }
}
