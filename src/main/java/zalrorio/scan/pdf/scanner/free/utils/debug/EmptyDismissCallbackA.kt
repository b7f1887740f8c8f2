/*
 * Ignores the notice dialog's confirm event; its only handler is empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.dialog3.NoticeDialog

class EmptyDismissCallbackA : NoticeDialog.NoticeListener
{
    override fun onConfirm()
    {}

}
