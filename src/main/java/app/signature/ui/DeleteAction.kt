package app.signature.ui

import app.textedit.PopupController
import app.textedit.PopupHelper

/** The delete button of the text selection popup: closes the popup and deletes the selection. */
class DeleteAction(private val controller: PopupController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        PopupHelper.dismissPopup()
        controller.onDelete.invoke()
    }
}
