package app.dratetro

import kotlin.jvm.internal.Ref

/**
 * The answer of [PdfErrorDialog]: try again runs [RetryPassCoroutine]; the settings button hands
 * [controller] and [target] (the result callback) on to the return from the settings screen.
 */
class DialogDismisser(
    private val loadingController: LoadingAnimationController,
    private val dialogHolder: Ref.ObjectRef<PdfErrorDialog?>,
    private val onResult: (Boolean) -> Unit
) : PdfErrorDialog.RetryListener {

    val controller: LoadingAnimationController get() = loadingController

    val target: (Boolean) -> Unit get() = onResult

    /**
     * This dismisses whatever dialog the holder has; it does nothing while the holder is empty.
     */
    fun dismissDialog() {
        dialogHolder.element?.dismiss()
    }

    override fun onRetry() = RetryPassCoroutine(dialogHolder, loadingController, onResult).run()
}
