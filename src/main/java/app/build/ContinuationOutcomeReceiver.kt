/*
 * Adapts an OutcomeReceiver callback to a suspended coroutine. The AtomicBoolean it extends
 * records whether an outcome has arrived, so only the first onResult or onError resumes the
 * continuation and any later callback is dropped.
 */
package app.build

import android.os.OutcomeReceiver
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

class ContinuationOutcomeReceiver<R, E : Throwable>(
    private val continuation: CancellableContinuation<R>
) : AtomicBoolean(false), OutcomeReceiver<R, E> {

    override fun onResult(ext: R) {
        if (compareAndSet(false, true)) {
            continuation.resumeWith(Result.success(ext))
        }
    }

    override fun onError(proxy: E) {
        if (compareAndSet(false, true)) {
            continuation.resumeWith(Result.failure(proxy))
        }
    }

    override fun toString() = "ContinuationOutcomeReceiver(outcomeReceived = ${get()})"
}
