package app.fileutil

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks and requests for the camera and for reading and saving pictures.
 */
object PermissionUtil {
    val cameraPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)

    val storagePermissions: Array<String> =
        if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun hasCameraPermission(context: Context): Boolean = hasPermissions(context, cameraPermissions)

    /**
     * True when every requested permission was granted.
     */
    fun handlePermissionResult(context: Context, permissions: Array<out String>, grantResults: IntArray): Boolean =
        permissions.isNotEmpty() && grantResults.size == permissions.size &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean =
        permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    /**
     * 0 when the camera may already be used. With explainFirst, 2 when the user declined before
     * and an explanation should come first, 3 when the system no longer asks (the settings page
     * is the way); otherwise the system prompt is shown and 1 returned.
     */
    fun requestCameraPermission(activity: Activity, requestCode: Int, explainFirst: Boolean): Int {
        if (hasCameraPermission(activity)) return 0
        val prefs = PrefsManager.getInstance(activity)
        if (explainFirst) {
            if (shouldShowRationale(activity, cameraPermissions)) return 2
            if (prefs.getBoolean(KEY_CAMERA_ASKED, false)) return 3
        }
        prefs.putBoolean(KEY_CAMERA_ASKED, true)
        ActivityCompat.requestPermissions(activity, cameraPermissions, requestCode)
        return 1
    }

    private const val KEY_CAMERA_ASKED = "pb_camera_asked"
}
