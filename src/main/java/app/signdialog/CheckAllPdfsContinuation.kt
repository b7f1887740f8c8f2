package app.signdialog

import android.content.DialogInterface

/**
 * Dismiss listener of [SignDialog]. Each row of the sheet does its own work before it dismisses,
 * so a dismiss, by a row or by back, has nothing left to do.
 */
class CheckAllPdfsContinuation : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
