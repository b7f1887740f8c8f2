package app.signature.ui

import app.textedit.PopupController
import app.textedit.PopupHelper

/**
 * The paste button of the text selection popup: closes the popup and pastes, when the controller
 * says there is something to paste.
 */
class CompressAction(private val controller: PopupController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        PopupHelper.dismissPopup()
        if (controller.canPaste.invoke()) {
            controller.onPaste.invoke()
        }
    }
}
