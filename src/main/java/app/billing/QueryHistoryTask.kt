package app.billing

import app.iap.TimeoutTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation

/**
 * One purchase-history query: the [tag] its log lines go under, and the [resumeState] that lets
 * only the first answer (result, error or timeout) resume the waiting coroutine.
 */
class QueryHistoryTask(val tag: String, val resumeState: ResumeState) {
    /** [flag] is set by whoever resumes [continuation] first, which then cancels [timeout]. */
    class ResumeState(val flag: AtomicBoolean, val continuation: Continuation<Any?>, val timeout: TimeoutTask?)
}
