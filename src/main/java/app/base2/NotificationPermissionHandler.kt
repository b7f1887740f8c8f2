/*
 * Handles the two choices of the notification permission sheet and resumes the coroutine from
 * requestNotificationPermission. On API 33+ the first option runs the system request through the
 * activity's ToolsPdfFilesHelper; below that, it resumes at once. The second option, and the end
 * of a request, show an info sheet whose dismissal resumes the coroutine.
 */
package app.base2

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.ai.dialog.ChoiceBottomSheetDialog
import app.ai.dialog.InfoBottomSheetDialog
import app.compat.NotificationPermissions
import app.concurrent.BackgroundThread
import kotlinx.coroutines.CancellableContinuation
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper
import zalrorio.scan.pdf.scanner.free.main.tools.merge.util.ToastOrReportAction
import kotlin.coroutines.resume

class NotificationPermissionHandler(private val activity: BaseAppActivity, private val continuation: CancellableContinuation<Boolean>) : ChoiceBottomSheetDialog.SheetChoiceListener {
    override fun onFirstOption() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val helper = activity.permissionHelper
            val permissions = NotificationPermissions.permissions
            // Replaces any earlier callback on the shared helper. It is set before the launch so
            // the result reaches this continuation.
            helper.callback = PermissionResultCallback(activity, continuation)
            helper.requestLauncher.launch(permissions)
        } else {
            continuation.resume(true)
        }
    }

    override fun onSecondOption() {
        InfoBottomSheetDialog.show(activity, PermissionDismissListener(continuation))
    }

    class PermissionResultCallback(private val activity: BaseAppActivity, private val continuation: CancellableContinuation<Boolean>) : ToolsPdfFilesHelper.PermissionCallback {
        override fun onPermissionResult(granted: Boolean) {
            // Decides by checking the permission again with ContextCompat; the info sheet is shown
            // either way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(activity, NotificationPermissions.permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                BackgroundThread(ToastOrReportAction(activity, 1)).start()
            }
            InfoBottomSheetDialog.show(activity, PermissionDismissListener(continuation))
        }
    }
}
