/*
 * Ignores the confirm dialog's action event; its single handler is empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.dialog.SimpleConfirmDialog

class EmptyDismissCallbackF : SimpleConfirmDialog.ActionListener
{
    override fun onAction()
    {}
}
