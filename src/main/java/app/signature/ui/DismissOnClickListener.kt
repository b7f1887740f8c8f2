package app.signature.ui

import android.view.View
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog

/**
 * The signing sheet's sign button: closes the sheet and tells its listener the result, true when
 * the signed document must go through the paywall first (the user has no premium).
 */
class DismissOnClickListener(private val dialog: SignatureProcessDialog, private val purchaseNeeded: Boolean) :
    (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
        dialog.listener.onResult(purchaseNeeded)
    }
}
