package app.permission

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper

/**
 * A storage-permission request for [target] that waits on the user: [helper]'s launcher asks,
 * and [continuation] hears whether every permission was granted.
 */
class PermissionRequest(
    val target: Any,
    val continuation: Continuation<Boolean>,
    val helper: ToolsPdfFilesHelper
) {
    /** Hands the permission answer for [target] to [continuation]. */
    class ResultHandler(val target: Any, private val continuation: Continuation<Boolean>) :
        ToolsPdfFilesHelper.PermissionCallback {
        override fun onPermissionResult(granted: Boolean) = continuation.resume(granted)
    }
}
