package app.action

import app.dialog2.BaseActivity
import app.dialogs.PasswordSheet
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

suspend fun passwordAuthCoroutine(
    scope: BaseActivity,
    core: ZjPDFCore,
    model: PdfCompressModel,
    task: CancellableContinuation<Boolean>
) {
    // Create and show PasswordSheet
    val fragment = PasswordSheet.Launcher.create(
        scope,
        object : PasswordSheet.PasswordListener {

            // Validate user input password
            override fun validatePassword(password: String?): Boolean {
                // Try to authenticate with entered password
                val ok = core.authenticatePassword(password)

                // Only a correct password is stored and reads the page count, which must happen
                // before dismissal destroys the core. A wrong one returns false without resuming
                // the task.
                if (ok) {
                    // If valid, store password and resume with success
                    model.pwd = password.orEmpty()
                    model.pageCount = core.countPages()
                    resumeSafely(task, true)
                }
                return ok
            }

            override fun onCancel() {
                // User pressed cancel → resume with false
                resumeSafely(task, false)
            }

            override fun onDismiss() {
                // Cleanup core
                core.onDestroy()

                // After success or cancel the task has already been resumed. Resuming it a second
                // time would throw IllegalStateException, so only an unsettled task gets false.
                if (task.isActive) {
                    // If still active, resume with false
                    task.resume(false)
                }
            }
        }
    )
    // This returns right after showing the sheet, and the outcome arrives only through the task.
    fragment.show()
}
