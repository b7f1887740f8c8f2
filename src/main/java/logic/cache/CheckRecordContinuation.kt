/*
 * Decides whether a PDF can be opened and suspends until that is known. onPDF2ImgPassed uses the
 * file's cached pwdStatus when it is set. Otherwise it submits a check to PdfThumbnailCache, and
 * AppListModel resumes the coroutine when the result arrives. CheckAllPdfsContinuation shows a
 * progress dialog only if the check takes over 200 ms. Protected files go through
 * authenticateFile, which tries the stored password and then asks the user.
 */
package logic.cache

import android.os.Handler
import android.os.Looper
import app.bridge2.ErrorLogger
import app.dialog.ProgressCounterDialog
import app.dialog2.BaseActivity
import app.dialog5.TransparentDialogFragment
import app.dialogs.PasswordSheet
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

internal object CheckRecordContinuation {
    /**
     * The dialog is typed Any? because the shared ref may hold either dialog type or null, and any
     * other value is ignored.
     */
    internal fun showOrDismiss(dialog: Any?, activity: BaseActivity, show: Boolean) {
        if (dialog is TransparentDialogFragment) {
            if (show) dialog.showDialog(activity.supportFragmentManager) else dialog.dismissDialog(false, false)
        } else if (dialog is ProgressCounterDialog) {
            if (show) dialog.show() else dialog.dismiss()
        }
    }

    internal suspend fun authenticateFile(
        activity: BaseActivity, file: MediaFileModel
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val core = try {
            // countPages runs inside the try, so an exception from opening or counting resumes
            // with false.
            ZjPDFCore(activity, file.filePath).apply {
                countPages()
            }
        } catch (e: Exception) {
            ErrorLogger.log("tcpfpat", e)
            resumeSafely(continuation, false)
            return@suspendCancellableCoroutine
        }
        // The core is destroyed here only on the stored-password path. On the sheet path it stays
        // open for validatePassword until onDismiss.
        if (file.pwd.isNotEmpty() && core.authenticatePassword(file.pwd)) {
            core.onDestroy()
            resumeSafely(continuation, true)
        } else activity.launch(Dispatchers.Main) {
            PasswordSheet.Launcher.create(activity, object : PasswordSheet.PasswordListener {
                override fun onCancel() {
                    resumeSafely(continuation, false)
                }

                // On a match this saves the password and page count on the file and resumes true.
                // The Boolean is returned to PasswordSheet either way.
                override fun validatePassword(password: String?): Boolean {
                    val authenticatePassword = core.authenticatePassword(password)
                    if (authenticatePassword) {
                        file.pwd = password.orEmpty()
                        file.pages = core.countPages()
                        resumeSafely(continuation, true)
                    }
                    return authenticatePassword
                }

                override fun onDismiss() {
                    core.onDestroy()
                    // Closing the sheet without a match or a cancel cancels the coroutine, which
                    // throws in the caller. If it already resumed, isActive is false and nothing
                    // happens.
                    if (continuation.isActive) continuation.cancel(null)
                }
            }).show()
        }
    }

    /** [onPDF2ImgPassed] with a step whose result is not used. */
    suspend fun check(activity: BaseActivity, file: MediaFileModel, onCorrupted: () -> Any?): Boolean =
        onPDF2ImgPassed(activity, file) { onCorrupted() }

    suspend fun onPDF2ImgPassed(activity: BaseActivity, file: MediaFileModel, onCorrupted: (() -> Unit)?): Boolean {
        when (file.pwdStatus) {
            -1 -> return true
            -2 -> withContext(Dispatchers.Main) {
                onCorrupted?.invoke()
            }

            // A non-empty stored password returns true without being tested here.
            1 -> return if (file.pwd.isNotEmpty()) true else {
                authenticateFile(activity, file)
            }

            else -> {
                // Status unknown yet: check the file, showing a progress dialog if it takes longer than 200 ms
                return suspendCancellableCoroutine { continuation ->
                    val dialog = Ref.ObjectRef<Any?>()
                    val resultReceived = Ref.BooleanRef()
                    val dialogShown = Ref.BooleanRef()
                    val handler = Handler(Looper.getMainLooper())
                    // If the result arrives within 200 ms, resultReceived is already true and no
                    // dialog appears.
                    handler.postDelayed({
                        CheckAllPdfsContinuation(resultReceived, dialogShown, dialog, activity).run()
                    }, 200L)
                    // A fresh MediaFileModel built from the path is checked, but AppListModel
                    // writes the status and pages onto the original file.
                    PdfThumbnailCache.PROVIDER.getInstance(activity).submitTask(
                        activity, MediaFileModel.Factory.fromFile(File(file.filePath)),
                        -2, AppListModel(
                            resultReceived, handler, dialogShown, dialog, activity, file, continuation, onCorrupted
                        ), false
                    )
                }
            }
        }
        // Only the -2 branch reaches this line, after onCorrupted has run.
        return false
    }
}
