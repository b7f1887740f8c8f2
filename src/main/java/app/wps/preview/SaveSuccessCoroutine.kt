/*
 * Finishes the loading view and hands it DispatchSupplier type 2, built with onResult and the
 * activity; what runs next is up to that class.
 */
package app.wps.preview

import kotlinx.coroutines.CoroutineScope
import app.share.DispatchSupplier
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

class SaveSuccessCoroutine(
    val activity: WPSPreviewDrateTroActivity,
    val onResult:(Boolean, Boolean)->Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope){
        activity.loadingView.finishShow(DispatchSupplier(
            2, onResult, activity
        ))
    }
}
