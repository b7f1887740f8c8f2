package zalrorio.scan.pdf.scanner.free.main

import app.update.UpdateDialogListener

/**
 * Only the positive button acts; neutral and negative are no-ops.
 */
class MainActivityListener(private val activity: MainActivity) : UpdateDialogListener {
    override fun onNeutralClick() {}
    override fun onNegativeClick() {}

    override fun onPositiveClick() {

        MainActivity.DialogHelper.show(
            activity.dialogState, cancel = false, showPremium = false, dialogType = 3
        )
    }
}
