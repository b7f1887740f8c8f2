package permission

import android.app.Activity
import androidx.core.app.ActivityCompat

/**
 * Asks the system for runtime permissions; the answer comes back to the activity's
 * onRequestPermissionsResult under the given request code.
 */
object PermissionRequest {
    @JvmStatic
    fun request(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
