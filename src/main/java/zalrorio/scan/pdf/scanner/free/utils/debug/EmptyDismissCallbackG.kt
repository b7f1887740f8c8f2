/*
 * Ignores the delete confirmation; its only handler does nothing at all.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.dialog.DeleteConfirmDialog

class EmptyDismissCallbackG : DeleteConfirmDialog.ConfirmListener
{
    override fun onConfirm()
    {}
}
