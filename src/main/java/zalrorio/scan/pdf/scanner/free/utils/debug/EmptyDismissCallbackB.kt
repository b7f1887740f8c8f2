/*
 * Ignores confirm and cancel from this bottom sheet; both handlers are empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.dratetro.BottomSheetDialog

class EmptyDismissCallbackB : BottomSheetDialog.Listener
{
    override fun onConfirm()
    {}


    override fun onCancel()
    {}

}
