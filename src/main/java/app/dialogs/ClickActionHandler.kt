package app.dialogs

import android.view.View

class ClickActionHandler(private val sheet: ActionBottomSheet, private val actionId: Int) :
    (View) -> Unit {
    /**
     * Id 0 only dismisses. Any other id runs Word to PDF (the actions' onRename), then dismisses.
     */
    override fun invoke(view: View) {
        when (actionId) {
            0 -> {
                sheet.dismiss()
            }
            else -> {
                sheet.actions.onRename()
                sheet.dismiss()
            }
        }
    }
}
