package app.signature.ui

import android.content.DialogInterface
import app.sheet.BottomSheetDialogs
import app.sheet.ErrorDialog

/**
 * Tells a sheet's listener that the sheet was cancelled (back key or outside touch). [mode] picks
 * the sheet [target] is: 2 the filter error sheet, 3 the three-button remove sheet.
 */
class SignatureCancelListener(val target: Any, val mode: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        when (mode) {
            2 -> (target as ErrorDialog).listener?.onClose()
            3 -> (target as BottomSheetDialogs).listener?.onCancel()
        }
    }
}
