package request

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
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
                // The system prompt answers later; the continuation resumes once it has.
                PermissionUtils.grant(activity)
                var prompt: ActivityResultLauncher<Array<String>>? = null
                prompt = (activity as ComponentActivity).activityResultRegistry.register(
                    "storage_permission_check", ActivityResultContracts.RequestMultiplePermissions()
                ) {
                    prompt?.unregister()
                    continuation.resumeSafely(PermissionUtils.hasPermissions(activity))
                }
                prompt.launch(PermissionUtils.STORAGE_PERMISSIONS)
            }

            override fun onDeny() {
                continuation.resumeSafely(false)
            }
        }).show()
    }
}
