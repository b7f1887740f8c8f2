package dispatch

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Posted work on a view for a screen; [kind] 9 puts the focus into the view and shows the keyboard.
 */
class PairDispatchTask(private val kind: Int, private val view: View, private val owner: Any?) : Runnable {
    override fun run() {
        if (kind == 9) {
            view.requestFocus()
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
