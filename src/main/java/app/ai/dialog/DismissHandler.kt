package app.ai.dialog

import android.content.DialogInterface
import ocr.LoadingDialog

/** Hands a dialog's dismissal on to its owner: kind 4 tells the OCR loading dialog's listener. */
class DismissHandler(private val target: Any, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (kind == 4) {
            (target as LoadingDialog).listener.onDismissed()
        }
    }
}
