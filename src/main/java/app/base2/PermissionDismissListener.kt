/*
 * Resumes the waiting permission coroutine with true when the info sheet is dismissed, which lets
 * the caller's callback run.
 */
package app.base2

import app.ai.dialog.InfoBottomSheetDialog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class PermissionDismissListener(private val continuation: CancellableContinuation<Boolean>) : InfoBottomSheetDialog.SheetDismissListener {
    override fun onDismiss() {
        continuation.resume(true)
    }
}
