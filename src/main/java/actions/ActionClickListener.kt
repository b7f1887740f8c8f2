package actions

import android.app.Dialog
import android.view.View

/**
 * Click on a button of a page-setup sheet; kind 1 is the close button, which closes the sheet.
 */
class ActionClickListener(private val dialog: Dialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 1) {
            dialog.dismiss()
        }
    }
}
