/*
 * Closes the referenced error dialog for each of retry, skip and close; none of them does more
 * than dismiss.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.sheet.ErrorDialog
import kotlin.jvm.internal.Ref

class DialogDismissListenerK(ref: Ref.ObjectRef<ErrorDialog>) : ErrorDialog.ErrorDialogListener
{
    // Stores the holder, not the dialog, so it can be filled in after this listener is created.
    private val ref: Ref.ObjectRef<ErrorDialog>


    init
    {
        this.ref = ref
    }


    override fun onRetry()
    {
        val dialog: ErrorDialog? = ref.element
        dialog?.dismiss()
    }


    override fun onSkip()
    {
        val dialog: ErrorDialog? = ref.element
        dialog?.dismiss()
    }


    override fun onClose()
    {
        val dialog: ErrorDialog? = ref.element
        dialog?.dismiss()
    }
}
