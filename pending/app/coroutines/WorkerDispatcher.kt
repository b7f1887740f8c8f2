/*
 * Dispatches every block from b0 to scheduler with the NON_BLOCKING context, so scheduler must be
 * assigned before the first dispatch.
 */
package app.coroutines

import Ib.g_2
import app.scan.e0_2

open class WorkerDispatcher : e0_2() {

    lateinit var scheduler: Scheduler
    override fun b0(
        context: g_2,
        block: Runnable
    ) {
        scheduler.enqueue(block, AttachActivityWorkCoroutine.NON_BLOCKING)
    }
}
