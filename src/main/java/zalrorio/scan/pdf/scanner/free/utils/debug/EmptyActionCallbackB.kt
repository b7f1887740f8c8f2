/*
 * Does nothing for the summary dialog's confirm or cancel; both handlers are empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.sheet.ListSummaryDialog

class EmptyActionCallbackB : ListSummaryDialog.ListSummaryListener
{
    override fun onConfirm()
    {}


    override fun onCancel()
    {}
}
