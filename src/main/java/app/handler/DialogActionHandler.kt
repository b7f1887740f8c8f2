package app.handler

import android.view.View
import app.dialog5.CompressDialog
import app.filedata.AppSettings

/**
 * Click action of a dialog button: [kind] selects the action, [target] is the dialog.
 */
class DialogActionHandler(private val target: Any, private val kind: Int) : (View) -> Unit {

    override fun invoke(view: View) {
        when (kind) {
            2 -> {
                // "Compress": the chosen quality is kept for next time, then the caller proceeds.
                val dialog = target as CompressDialog
                AppSettings.getInstance(dialog.activity).cropQualityIndex = dialog.selectedIndex
                dialog.listener?.onConfirm()
                dialog.dismiss()
            }
            else -> throw IllegalArgumentException("DialogActionHandler: no action for kind $kind")
        }
    }
}
