package pwdinput

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import zalrorio.scan.pdf.scanner.free.R

/**
 * A password prompt as a dialog fragment; OK hands a non-empty text to [onDone]. The callback is
 * not kept across a re-creation, so a re-created prompt closes itself.
 */
abstract class PasswordPromptFragment : DialogFragment() {
    var onDone: ((String) -> Unit)? = null
    abstract val titleRes: Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (onDone == null) dismissAllowingStateLoss()
        val field = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setHint(R.string.password_hint)
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(titleRes)
            .setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val text = field.text.toString()
                if (text.isNotEmpty()) onDone?.invoke(text)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    fun display(fm: FragmentManager) {
        if (!fm.isStateSaved) show(fm, javaClass.simpleName)
    }
}

/** Changes a PDF's password; [currentPassword] is the one it has, if known. */
class EditPasswordDialog : PasswordPromptFragment() {
    var currentPassword: String? = null
    override val titleRes: Int get() = R.string.pdf_change_password

    companion object {
        @JvmStatic
        fun newInstance(onDone: (String) -> Unit, currentPassword: String?): EditPasswordDialog =
            EditPasswordDialog().also {
                it.onDone = onDone
                it.currentPassword = currentPassword
            }
    }
}

/** Asks for the password of the locked document [documentId]. */
class EnterPasswordDialog : PasswordPromptFragment() {
    var documentId: Long = 0L
    override val titleRes: Int get() = R.string.pdf_unlock_title

    companion object {
        @JvmStatic
        fun newInstance(onDone: (String) -> Unit, documentId: Long): EnterPasswordDialog =
            EnterPasswordDialog().also {
                it.onDone = onDone
                it.documentId = documentId
            }
    }
}
