/*
 * Dismisses the summary dialog from a shared reference on cancel, while confirm does nothing.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.sheet.ListSummaryDialog
import kotlin.jvm.internal.Ref

class DialogDismissOnShowCallback(ref: Ref.ObjectRef<ListSummaryDialog>) : ListSummaryDialog.ListSummaryListener
{
    private val ref: Ref.ObjectRef<ListSummaryDialog>


    init
    {
        this.ref = ref
    }


    override fun onConfirm()
    {}


    override fun onCancel()
    {
        // A null element, such as one not yet assigned, makes this a no-op.
        val dialog: ListSummaryDialog? = ref.element
        dialog?.dismiss()
    }
}
