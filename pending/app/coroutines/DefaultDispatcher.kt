/*
 * Sends every block given to b0 to MainDispatcher.worker's scheduler with the BLOCKING context,
 * ignoring the context argument.
 */
package app.coroutines

import Ib.g_2
import app.scan.A_2

object DefaultDispatcher : A_2() {
    override fun b0(
        context: g_2,
        block: Runnable
    ) {
        MainDispatcher.worker.scheduler.enqueue(block, AttachActivityWorkCoroutine.BLOCKING)
    }
}
