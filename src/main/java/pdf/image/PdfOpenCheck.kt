/*
 * Opens a PDF with ZjPDFCore and passes the core to the session callback. When the document needs
 * a password, it first asks for one through a PasswordSheet. Every failure is logged and reported
 * through notifyResult, and a cancelled session stops the check early.
 */
package pdf.image

import app.dialogs.PasswordSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.zj.pdfeditor.ZjPDFCore
import app.bridge2.ErrorLogger
import files.media.MediaFileModel

class PdfOpenCheck(
    private val loadSession: PdfLoadSession,
    private val pdfFile: MediaFileModel
) {

    fun check() {
        // Returns silently once the session is cancelled.
        if (loadSession.cancelled) return
        try {
            val path = pdfFile.filePath
            val logo = ZjPDFCore.LOGO_PATH
        } catch (e: Exception) {
            ErrorLogger.log("pralpf", e)
            loadSession.notifyResult(loadSession.callback)
            return
        }

        val ctx = loadSession.activity
        try {
            val core = ZjPDFCore(ctx, pdfFile.filePath)
            core.countPages()
            // Checked again after opening, so a cancel during opening delivers nothing.
            if (loadSession.cancelled) return

            // An empty document counts as a failure and goes to the catch below.
            if (core.countPages() == 0) throw Exception("pdf page count is 0")

            // The password sheet and the callbacks run on the main dispatcher.
            ctx.launch(Dispatchers.Main) {
                if (core.needsPassword()) {
                    var dlg = loadSession.passwordDialog
                    // One sheet per session: it is created once and later only shown again if
                    // hidden.
                    if (dlg == null) {
                        dlg = PasswordSheet.Launcher.create(loadSession.activity, object : PasswordSheet.PasswordListener {
                            override fun validatePassword(password: String?): Boolean {
                                // On a match the password is stored on the file (null becomes "")
                                // and the core is delivered; the return value tells the sheet
                                // whether it matched.
                                val matched = core.authenticatePassword(password)
                                if (matched) {
                                    pdfFile.pwd = password ?: ""
                                    loadSession.callback?.onPdfLoaded(pdfFile, core)
                                }
                                return matched
                            }

                            override fun onCancel() {
                                // Cancelling the sheet reports a failure.
                                loadSession.notifyResult(loadSession.callback)
                            }

                            override fun onDismiss() {}
                        })
                        dlg.show()
                        loadSession.passwordDialog = dlg
                    } else if (!dlg.isShowing) {
                        loadSession.passwordDialog?.show()
                    }
                } else {
                    loadSession.callback?.onPdfLoaded(pdfFile, core)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("pralpf", e)
            loadSession.notifyResult(loadSession.callback)
        }
    }
}
