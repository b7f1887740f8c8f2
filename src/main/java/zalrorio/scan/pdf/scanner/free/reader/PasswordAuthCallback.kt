package zalrorio.scan.pdf.scanner.free.reader

import model.PDFFile
import app.dialog6.PasswordDialog

class PasswordAuthCallback(
    private val activity: PDFReaderActivity,
    private val document: PDFFile
) : PasswordDialog.Listener {
    /**
     * Cancelling the password prompt ends the reader activity.
     */
    fun onCancel() {
        activity.finish()
    }

    fun onPasswordEntered(pwd: String): Boolean {
        // A null core counts as a failed check, so the method returns false.
        val result = activity.pdfCore?.authenticatePassword(pwd)
        if (result == true) {
            // The password is stored on the activity and on the file before the reader is set up.
            activity.password = pwd
            activity.pdfFile?.updatePassword(pwd)
            if (activity.pdfCore != null) {
                activity.setupReader(document)
            }
        }
        return result ?: false
    }

    /** The password sheet that this callback answers. */
    var sheet: PasswordDialog? = null

    /** The sheet's password check; the sheet closes once the document opens. */
    override fun checkPassword(password: String): Boolean =
        onPasswordEntered(password).also { if (it) sheet?.dismiss() }

    /** The sheet's cancel button. */
    override fun onConfirm() = onCancel()

    override fun onDismiss() {
        // No action needed on dismiss for password auth
    }
}
