package zalrorio.scan.pdf.scanner.free.utils.debug

import app.dratetro.BottomSheetDialog as OcrDialogW

/**
 * Confirm and cancel are both empty, so neither triggers any action.
 */
class EmptyDismissCallbackB : OcrDialogW.Listener
{
    override fun onConfirm()
    {}


    override fun onCancel()
    {}

}
