package encrypt

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks for a password in one hidden field; OK hands the text to [onPassword] when it is not
 * empty.
 */
open class PasswordEntryDialog(
    activity: Activity,
    private val titleRes: Int,
    private val onPassword: ((String) -> Unit)?,
) : AlertDialog(activity) {
    private val field = EditText(activity).apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        setHint(R.string.password_hint)
    }

    fun setupDialog() {
        setTitle(titleRes)
        setView(field)
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ ->
            val text = field.text.toString()
            if (text.isNotEmpty()) onPassword?.invoke(text)
        }
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> }
    }
}

/** Asks for the password that will lock a PDF ([type] 1: a new lock). */
class EncryptDialog(activity: Activity, val type: Int, onPassword: ((String) -> Unit)?) :
    PasswordEntryDialog(activity, R.string.pdf_lock_title, onPassword)

/** Asks for the password of a locked PDF. */
class PasswordInputDialog(activity: Activity, onPassword: ((String) -> Unit)?) :
    PasswordEntryDialog(activity, R.string.pdf_unlock_title, onPassword)
