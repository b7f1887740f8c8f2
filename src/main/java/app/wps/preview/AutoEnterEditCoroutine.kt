/*
 * Waits 100 ms, then sets the preview activity's view mode to "auto"; if the scope is cancelled
 * during the delay, that call never happens.
 */
package app.wps.preview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

class AutoEnterEditCoroutine(
   val activity: WPSPreviewDrateTroActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope){
        delay(100)
        activity.applyViewMode("auto")
    }
}
