package app.signature.ui

import model.ItemMenu

/**
 * Told by the signature list of a signing screen what the user does in it: picks a saved
 * signature, closes the list, scrolls it, drags its sheet, or clears the pad.
 */
interface SignatureCallbacks {
    fun onSignatureSelected(signMenu: ItemMenu)

    fun onSignatureClose()

    fun onSignatureListScrolled(dx: Int, dy: Int, isIdle: Boolean)

    fun onSlideOffsetChanged(offset: Float)

    fun onSignaturePadReset()
}
