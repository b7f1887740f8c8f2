/*
 * Ignores confirm, dismiss and cancel from the prompt sheet; every handler is empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import ui.dialog2.BottomSheetPromptDialog

class EmptyCancelCallbackA : BottomSheetPromptDialog.BottomSheetPromptListener
{
    override fun onConfirm()
    {}


    override fun onDismiss()
    {}

    override fun cancel()
    {}
}
