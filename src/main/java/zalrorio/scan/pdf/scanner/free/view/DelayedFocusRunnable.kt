package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Focuses an input field and opens the keyboard for it (kind 1, posted by a sheet once its window
 * has focus), unless the field has left the window by then.
 */
class DelayedFocusRunnable(val kind: Int, val owner: Any, private val field: EditText) : Runnable {
    override fun run() {
        if (!field.isAttachedToWindow) return
        field.requestFocus()
        val imm = field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
    }
}
