package app.ai.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager

/**
 * Hands a dialog's dismissal on to its owner: kind 0 puts away the keyboard that the document
 * rename sheet opened for its name field.
 */
class AttachActivityContinuation(private val target: Any, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (kind == 0) {
            val sheet = target as RenameAiDocumentDialog2
            val field = sheet.nameEditText ?: return
            (sheet.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(field.windowToken, 0)
        }
    }
}
