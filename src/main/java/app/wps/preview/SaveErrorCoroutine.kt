/*
 * When the loading view finishes, DeferredAction type 0 tells onResult (false, false), clears
 * restricted mode and shows the save-failed toast.
 */
package app.wps.preview

import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

class  SaveErrorCoroutine(
   val activity: WPSPreviewDrateTroActivity,
   val onResult:(Boolean, Boolean)->Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope){
        activity.loadingView.finishShow {
            DeferredAction(0, onResult, activity)()
        }
    }
}
