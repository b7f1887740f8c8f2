/*
 * Coroutine exception handler for the signature crop screen. It logs every uncaught exception
 * under a fixed tag, then posts a follow-up to the activity's handler.
 */
package app.crop

import app.bridge2.ErrorLogger
import app.tasks.ActivityRunnable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity

class CutSignatureErrorHandler(
    val activity: CutSignatureActivity
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        ErrorLogger.logException("csaes", exception)
        // The follow-up goes through the activity's handler instead of running inside the failing
        // coroutine.
        activity.handler.post(ActivityRunnable(activity, 2))
    }
}
