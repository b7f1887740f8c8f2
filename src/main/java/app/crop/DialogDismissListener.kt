package app.crop

import android.content.DialogInterface
import ui.dialog2.EraseAnimationDialog

/**
 * One dismiss listener for several dialogs: [kind] picks the branch, and [target] must be of the
 * type that branch casts to. Kind 1: the erase guide stops its animation once it is closed.
 */
class DialogDismissListener(private val target: Any, private val kind: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            1 -> (target as EraseAnimationDialog).animationView?.cancelAnimation()
        }
    }
}
