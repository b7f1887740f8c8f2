/*
 * Turns a thumbnail lookup result into the result of a suspended PDF open. onResult marks loading
 * as finished. After a delay of 0 or 200 ms on mainHandler, it dismisses the progress dialog and
 * stores the status on fileState. Statuses -1 and 1 open a ZjPDFCore on the IO dispatcher, and
 * every other status resumes with Failed. The open yields Success with the core and password,
 * Failed if opening throws, or Closed if the password sheet is cancelled or dismissed, and that
 * value is passed to continuation.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.os.Handler
import app.dialog2.BaseActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import lib.zj.pdfeditor.ZjPDFCore
import app.bridge2.ErrorLogger
import files.media.MediaFileModel
import app.dialogs.PasswordSheet
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity.OpenResult as FetchResult
import zalrorio.scan.pdf.scanner.free.utils.safeResume
import app.dialog.ProgressCounterDialog
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache

class PdfToWordFetchCallback(
    private val loadingFlag: Ref.BooleanRef,
    private val mainHandler: Handler,
    private val delayFlag: Ref.BooleanRef,
    private val dialogRef: Ref.ObjectRef<ProgressCounterDialog?>,
    private val fileState: MediaFileModel,
    private val scope: BaseActivity,
    private val continuation: CancellableContinuation<FetchResult?>,
    private val activity: ToolDrateTroPreviewActivity
) : PdfThumbnailCache.ThumbnailCallback {
    override fun onResult(pdfData: PdfData) {
        // The flag is set before the delayed post, so anything holding the same ref sees loading
        // as done before the dialog is dismissed.
        this.loadingFlag.element = true
        mainHandler.postDelayed({
            dialogRef.element?.dismiss()
            val status = pdfData.status
            fileState.pwdStatus = status
            // Only -1 and 1 go on to open the document; any other status goes straight to Failed
            // below.
            if (status == -1 || status == 1) {
                scope.launch(Dispatchers.IO) {
                    val result: FetchResult?
                    result = suspendCancellableCoroutine { cont ->
                        val core: ZjPDFCore
                        // opened is null if the constructor threw, and holds the core if
                        // countPages threw, so the catch destroys only a core that was actually
                        // created.
                        var opened: ZjPDFCore? = null
                        try {
                            core = ZjPDFCore(scope, activity.fileModel!!.filePath)
                            opened = core
                            core.countPages()
                        } catch (e: Exception) {
                            opened?.onDestroy()
                            ErrorLogger.logException("tcpfpat", e)
                            safeResume(cont, FetchResult.Failed)
                            return@suspendCancellableCoroutine
                        }
                        // A document without a password resumes with Success and an empty password
                        // string.
                        if (!core.needsPassword()) {
                            safeResume(cont, FetchResult.Success(core, ""))
                        } else {
                            val pwd = fileState.pwd
                            // The stored password is tried first. An empty one skips
                            // authentication and goes to the sheet.
                            if (pwd.length > 0 && core.authenticatePassword(pwd)) {
                                safeResume(cont, FetchResult.Success(core, pwd))
                            } else {
                                // Ask for the password on the main thread
                                scope.launch(Dispatchers.Main) {
                                    // The IO coroutine stays suspended until one of these listener
                                    // callbacks resumes cont.
                                    PasswordSheet.Launcher.create(scope, object :
                                        PasswordSheet.PasswordListener {
                                        override fun onCancel() {
                                            core.onDestroy()
                                            safeResume(cont, FetchResult.Closed)
                                        }

                                        // A wrong password returns false and leaves cont
                                        // unresumed. The core stays open for the next attempt.
                                        override fun validatePassword(password: String?): Boolean {
                                            val isValid = core.authenticatePassword(password)
                                            if (isValid) {
                                                // A null password that authenticates is passed on as
                                                // an empty string.
                                                safeResume(cont, FetchResult.Success(core, password ?: ""))
                                            }
                                            return isValid
                                        }

                                        // Dismissing before cancel or a valid password closes the
                                        // document and resumes with Closed. isActive skips this once
                                        // it has already resumed.
                                        override fun onDismiss() {
                                            if (cont.isActive) {
                                                core.onDestroy()
                                                safeResume(cont, FetchResult.Closed)
                                            }
                                        }
                                    }).show()
                                }
                            }
                        }
                    }
                    // This line is reached only when the inner continuation resumed. Cancellation
                    // of the scope throws out of this coroutine before it.
                    safeResume(continuation, result)
                }
            } else {
                safeResume(continuation, FetchResult.Failed)
            }
        }, if (this.delayFlag.element) 200L else 0L)
    }
}
