/*
 * Handles the retry button of the error dialog. It dismisses the dialog, then calls onResult(true)
 * at once if the feature is loaded. Otherwise it restarts the load in a coroutine and does not
 * call onResult.
 */
package app.dratetro

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class RetryPassCoroutine(
    private val dialogHolder: Ref.ObjectRef<PdfErrorDialog?>,
    private val loadingController: LoadingAnimationController,
    private val onResult: (Boolean) -> Unit
) {
    fun run() {
        dialogHolder.element?.dismiss()
        if (DynamicLoadRegistry.isLoaded(loadingController.activity)) {
            onResult(true)
        } else {
            loadingController.activity.launch {
                RetryFallbackCoroutine(loadingController).run()
            }
        }
    }
}
