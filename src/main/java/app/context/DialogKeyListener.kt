package app.context

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Key listener of a dialog that must be answered: the back key is taken ([kind] 1, the restore
 * question after a failed PDF build), so the dialog stays until one of its buttons is chosen.
 * Other keys, and other kinds, go on as usual.
 */
class DialogKeyListener(@JvmField val host: Any?, @JvmField val kind: Int) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean =
        kind == 1 && keyCode == KeyEvent.KEYCODE_BACK
}
