package app.dialog

import android.content.DialogInterface
import app.sheet.AdjustAskDialog
import app.sheet.AiCardFilterDialog

/**
 * Hears a dialog being cancelled (back or a touch outside it); [kind] selects the host. Kind 2,
 * the "adjust all pages?" sheet, keeps the adjustment on the current page only, as its "current"
 * button does; on the AI card filter sheet it restores the filter shown before.
 */
class CancelListener(private val target: Any, private val kind: Int) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        when (kind) {
            2 -> if (target is AiCardFilterDialog) target.listener.onRestore()
                else (target as AdjustAskDialog).filter.filterView.listener?.onApplyAdjust(true, false)
            else -> throw IllegalArgumentException("CancelListener: no action for kind $kind")
        }
    }
}
