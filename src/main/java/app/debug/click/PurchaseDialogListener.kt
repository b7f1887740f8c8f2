package app.debug.click

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import iap.serverlog.CodedException

/**
 * The debug "purchase payment option" choice: the chosen purchase error is reported to every
 * purchase error listener, as a failed purchase would be, and the host redraws its purchase
 * state. It grants nothing.
 */
class PurchaseDialogListener(
    private val activity: FragmentActivity,
    private val host: DialogHost
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val error = RuntimeException(if (which == 0) "ERROR_CODE_PURCHASE_FAILED" else "ERROR_CODE_PURCHASE_GOOGLE_ERROR")
        IapRepo.getInstance(activity).notifyListenerPurchaseError(CodedException(4001, error))
        host.refreshPurchaseState()
        dialog.dismiss()
    }
}
