package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.compat.PermissionUtils
import kotlinx.coroutines.CancellableContinuation
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper
import kotlin.coroutines.resume

/** Gallery access: whether it is granted, and the answer once the user is back from the settings. */
object GalleryPermissionHelper {
    /** Pictures can be read: READ_MEDIA_IMAGES from API 33, the storage permission before. */
    @JvmStatic
    fun hasGalleryAccess(context: Context): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.hasStoragePermission(context)
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) ==
                PackageManager.PERMISSION_GRANTED
        }

    /**
     * Resumes the waiting request [scope] with whether gallery access is granted, once the settings
     * screen opened for it returns; a request already resumed or cancelled is left alone.
     */
    class ResultCallback(
        private val context: Context,
        private val scope: CancellableContinuation<Boolean>
    ) : ToolsPdfFilesHelper.Callback {
        override fun onDismissAll2() = answer()

        override fun onPermissionResult(granted: Boolean) = answer()

        private fun answer() {
            if (scope.isActive) scope.resume(hasGalleryAccess(context))
        }
    }
}
