/*
 * Turns the save dialog buttons into one callback: confirm reports true and cancel reports false,
 * and both do nothing when the callback is null.
 */
package zalrorio.scan.pdf.scanner.free.reader

import dialog.SaveDialog

class DialogCallbackAdapter(private val callback: SaveDialog.Callback?) : SaveDialog.Listener {
    override fun onConfirm() {
        callback?.onResult(true)
    }

    override fun cancel() {
        callback?.onResult(false)
    }
}
