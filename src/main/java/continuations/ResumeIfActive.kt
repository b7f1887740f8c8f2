package continuations

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Resumes [continuation] with [value] only while it still waits, so a step that answers after a
 * cancel or after an earlier answer does nothing.
 */
fun <T> resumeIfActive(continuation: CancellableContinuation<T>, value: T) {
    if (continuation.isActive) {
        continuation.resume(value)
    }
}
