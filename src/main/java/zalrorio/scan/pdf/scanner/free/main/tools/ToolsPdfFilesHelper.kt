package zalrorio.scan.pdf.scanner.free.main.tools

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import files.media.MediaFileModel

/**
 * Asks for the file permissions and opens the system settings screens for a tools screen. It
 * registers its launchers when it is built, so it must be built with the activity (as a field).
 * A permission answer goes to [callback]; the return from a settings screen goes to the callback
 * passed with the intent, which then stops polling for the permission.
 */
class ToolsPdfFilesHelper(activity: ComponentActivity) {

    interface PermissionCallback {
        fun onPermissionResult(granted: Boolean)
    }

    /** Told when the settings screen opened by [launch] or [openSettings] returns. */
    interface ResultCallback {
        fun cancelPendingCallbacks()
    }

    /** A screen that asks for permissions and is told when the screen opened by [start] returns. */
    interface Callback : PermissionCallback {
        fun onDismissAll2()
    }

    /** A screen that opens the file picked in a tools list. */
    interface ItemListener {
        fun onSelectionChanged(item: MediaFileModel)
        fun onDismissAll()
    }

    var callback: PermissionCallback? = null

    /** The same as [callback]. */
    var host: PermissionCallback?
        get() = callback
        set(value) {
            callback = value
        }

    private var onReturn: (() -> Unit)? = null

    /** Every permission must be granted for a granted answer. */
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            callback?.onPermissionResult(result.isNotEmpty() && result.values.all { it })
        }

    /** The same launcher as [permissionLauncher]. */
    val requestLauncher: ActivityResultLauncher<Array<String>>
        get() = permissionLauncher

    /** The same launcher as [permissionLauncher]. */
    val launcher: ActivityResultLauncher<Array<String>>
        get() = permissionLauncher

    private val screenLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val done = onReturn
            onReturn = null
            done?.invoke()
        }

    fun launch(intent: Intent, callback: ResultCallback) {
        onReturn = { callback.cancelPendingCallbacks() }
        screenLauncher.launch(intent)
    }

    fun openSettings(intent: Intent, callback: ResultCallback) = launch(intent, callback)

    fun start(intent: Intent, callback: Callback) {
        onReturn = { callback.onDismissAll2() }
        screenLauncher.launch(intent)
    }
}
