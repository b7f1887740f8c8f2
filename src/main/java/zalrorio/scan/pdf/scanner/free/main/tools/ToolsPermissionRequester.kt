package zalrorio.scan.pdf.scanner.free.main.tools

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.dispatch2.ListenerAdapter

/**
 * Asks for a tools screen's runtime permissions; the answer goes through ListenerAdapter kind 18,
 * which tells [listener] whether every one was granted. Made before the activity starts.
 */
class ToolsPermissionRequester(activity: ComponentActivity) {

    interface Listener {
        fun onPermissionsResult(granted: Boolean)
    }

    var listener: Listener? = null

    private val launcher = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { ListenerAdapter(this, 18).onActivityResult(it) }

    fun request(permissions: Array<String>) = launcher.launch(permissions)
}
