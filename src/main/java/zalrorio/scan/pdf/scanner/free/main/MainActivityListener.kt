/*
 * Answers update dialog buttons: only the positive button acts, telling the activity's dialog
 * listener that the dialog closed.
 */
package zalrorio.scan.pdf.scanner.free.main

import app.update.UpdateDialogListener

class MainActivityListener(private val activity: MainActivity) : UpdateDialogListener {
    override fun onNeutralClick() {}
    override fun onNegativeClick() {}

    override fun onPositiveClick() {

        activity.dialogListener.onDialogClosed()
    }
}
