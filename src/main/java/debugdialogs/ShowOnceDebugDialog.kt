package debugdialogs

import android.app.Dialog
import android.content.Context

/**
 * Debug dialog of the "show once" debug screen for guide kind [type]; [onClose] runs when it is
 * dismissed.
 */
class ShowOnceDebugDialog(context: Context, val type: Int, val onClose: (() -> Unit)?) : Dialog(context) {

    fun setupViews() {
        setTitle("Show once: $type")
        setOnDismissListener { onClose?.invoke() }
    }
}
