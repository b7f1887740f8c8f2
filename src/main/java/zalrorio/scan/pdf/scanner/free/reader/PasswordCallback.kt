/*
 * Links the password dialog to the reader: a correct password is stored and the file reopened,
 * while cancel finishes the activity.
 */
package zalrorio.scan.pdf.scanner.free.reader

import app.dialog6.PasswordDialog
import model.PdfFile

internal class PasswordCallback(
    private val activity: PDFReadeActivity,
    private val file: PdfFile,
) : PasswordDialog.Listener {
    fun onPasswordEntered(pwd: String): Boolean {
        // A null core counts as a wrong password. On success the password is kept on both the
        // activity and its file before openDocument reopens it.
        val result = activity.core?.authenticatePassword(pwd)
        if (result == true) {
            activity.password = pwd
            activity.pdfFile?.updatePassword(pwd)
            PDFReadeActivity.openDocument(activity, file)
        }
        return result ?: false
    }

    fun onCancel() {
        activity.finish()
    }

    /** The sheet's password check. */
    override fun checkPassword(password: String): Boolean = onPasswordEntered(password)

    /** The sheet's cancel button. */
    override fun onConfirm() = onCancel()

    override fun onDismiss() {}
}
