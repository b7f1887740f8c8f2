package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.widget.PopupWindow

/** A popup offering one action; a click on it tells [listener]. */
class ActionPopup(context: Context) : PopupWindow(context) {

    fun interface Listener {
        fun onAction()
    }

    var listener: Listener? = null
}
