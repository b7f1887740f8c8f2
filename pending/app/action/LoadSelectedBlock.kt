package app.action

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.compat.PermissionUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.utils.safeResume

/**
 * Asks for the storage permission on [activity] and resumes [continuation] with whether every
 * permission was granted.
 */
class LoadSelectedBlock(
    private val activity: ComponentActivity,
    private val continuation: CancellableContinuation<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "storage_permission", ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            continuation.safeResume(result.isNotEmpty() && result.values.all { it })
        }
        launcher.launch(PermissionUtils.requiredPermissions())
    }
}
