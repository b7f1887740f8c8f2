package popup

import android.app.Dialog
import android.content.Context

/** A dialog with one action: pressing it closes the dialog and tells [listener]. */
class ActionDialog(context: Context, @JvmField var listener: Listener?) : Dialog(context) {

    /** Told when the action is pressed. */
    fun interface Listener {
        fun onAction()
    }
}
