/*
 * Ignores the operation dialog's action event; its single handler is empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.dialog7.OperationDialog

class EmptyDismissCallbackD : OperationDialog.Callback
{
    override fun onAction()
    {}
}
