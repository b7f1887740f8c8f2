package events

import app.base2.BaseAppActivity
import app.fileutil.PermissionUtil
import permission.PermissionCallback
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper

/**
 * Asks for the picture permission before a screen reads the gallery (the feedback form's photos).
 */
object EventLogger {
    /**
     * Calls [callback] at once when the picture permission is held; otherwise asks for it through
     * the activity's permission launcher and reports the answer.
     */
    fun requestPermission(activity: BaseAppActivity, callback: PermissionCallback) {
        val permissions = PermissionUtil.storagePermissions
        if (PermissionUtil.hasPermissions(activity, permissions)) {
            callback.onGranted()
            return
        }
        activity.permissionHelper.callback = object : ToolsPdfFilesHelper.PermissionCallback {
            override fun onPermissionResult(granted: Boolean) {
                if (granted) callback.onGranted() else callback.onDenied()
            }
        }
        activity.permissionHelper.permissionLauncher.launch(permissions)
    }
}
