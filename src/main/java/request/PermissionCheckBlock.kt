package request

import android.app.Activity
import app.compat.PermissionUtils
import kotlin.coroutines.Continuation
import permission.StoragePermissionDialog
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

/**
 * Asks for storage access before a task that writes files starts, and resumes [continuation]
 * with whether access is held once the prompt closes. [owner] is the caller's state, unused here.
 */
class PermissionCheckBlock(
    val owner: Any?,
    val activity: Activity,
    val continuation: Continuation<Boolean>,
) : Runnable {

    override fun run() {
        StoragePermissionDialog.create(activity, object : StoragePermissionDialog.Listener {
            override fun onAllow() {
                // The system prompt answers later; the task starts only once access is held.
                PermissionUtils.requestPermissions(activity, 3075)
                continuation.resumeSafely(PermissionUtils.hasPermissions(activity))
            }

            override fun onDeny() {
                continuation.resumeSafely(false)
            }
        }).show()
    }
}
