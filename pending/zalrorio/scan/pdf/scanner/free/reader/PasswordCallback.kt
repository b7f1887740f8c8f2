package zalrorio.scan.pdf.scanner.free.reader

import lock.PasswordDialog
import model.PdfFile

internal class PasswordCallback(
    private val activity: PDFReadeActivity,
    private val file: PdfFile,
) : PasswordDialog.Callback {
    override fun onPasswordEntered(pwd: String): Boolean {
        val result = activity.core?.authenticatePassword(pwd)
        if (result == true) {
            activity.password = pwd
            activity.pdfFile?.updatePassword(pwd)
            PDFReadeActivity.openDocument(activity, file)
        }
        return result ?: false
    }

    override fun onCancel() {
        activity.finish()
    }
}
