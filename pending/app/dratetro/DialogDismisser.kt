package app.dratetro

import kotlin.jvm.internal.Ref

class DialogDismisser(
    private val loadingController: LoadingAnimationController,
    private val dialogHolder: Ref.ObjectRef<PdfErrorDialog?>,
    private val onResult: (Boolean) -> Unit
) {
    /**
     * This dismisses whatever dialog the holder has; it does nothing while the holder is empty.
     */
    fun dismissDialog() {
        dialogHolder.element?.dismiss()
    }
}
