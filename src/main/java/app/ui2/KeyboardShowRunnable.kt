package app.ui2

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Focuses [view] and asks the input method to show the soft keyboard for it, with the
 * InputMethodManager [flags] (1 = SHOW_IMPLICIT). Posted a little after a field becomes visible.
 */
class KeyboardShowRunnable(
    private val view: View,
    private val context: Context?,
    private val flags: Int
) : Runnable {
    override fun run() {
        view.requestFocus()
        val imm = (context ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, flags)
    }
}
