/*
 * Consumes only the done action of a sheet's text field: it hides the soft keyboard through the
 * input method service, then marks the sheet's keyboard as hidden.
 */
package app.base2

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

/** The keyboard's done key on a sheet's input field closes the keyboard. */
class EditorActionListener(private val dialog: BaseBottomSheetDialog) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false for any other action leaves it unconsumed, so the field's default
        // handling still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
        // The sheet is told the keyboard is hidden even when no InputMethodManager was found.
        dialog.setKeyboardVisible(false)
        return true
    }
}
