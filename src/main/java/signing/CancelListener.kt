package signing

import android.content.DialogInterface
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog

/**
 * Hears the signing sheet being cancelled (back or a touch outside it): kind 0 tells the sheet's
 * listener that the sheet went away.
 */
class CancelListener(private val dialog: SignatureProcessDialog, private val kind: Int) :
    DialogInterface.OnCancelListener {
    override fun onCancel(cancelled: DialogInterface?) {
        if (kind == 0) {
            dialog.listener.onDismiss()
        }
    }
}
