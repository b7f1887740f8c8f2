package app.compat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Storage, gallery and camera permission checks and requests. From API 30 the app reads files
 * through all-files access (granted in the system settings); below it through the runtime storage
 * permissions. The many names are the ones the screens were written against.
 *
 * A permission state is one of [STATE_REQUESTABLE] (not granted, not refused yet), [STATE_GRANTED],
 * [STATE_REFUSED] (refused; the system asks again, so the app explains first) and
 * [STATE_SETTINGS] (refused for good; only the app's settings page can grant it). The picture
 * library has its own access level (checkPermissionState).
 */
object PermissionUtils {
    const val STATE_REQUESTABLE = 0
    const val STATE_GRANTED = 1
    const val STATE_REFUSED = 2
    const val STATE_SETTINGS = 3

    const val GALLERY_NONE = 0
    const val GALLERY_PARTIAL = 1
    const val GALLERY_FULL = 2

    private const val PREFS = "permission_requests"

    @JvmField
    val STORAGE_PERMISSIONS: Array<String> =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmField
    val permissions: Array<String> = STORAGE_PERMISSIONS

    @JvmField
    val cameraPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)

    @JvmStatic
    fun requiredPermissions(): Array<String> = STORAGE_PERMISSIONS

    @JvmStatic
    fun getPermissions(): Array<String> = STORAGE_PERMISSIONS

    @JvmStatic
    fun storagePermissions(): Array<String> = STORAGE_PERMISSIONS

    /** True from API 30, where files are read through all-files access. */
    @JvmStatic
    fun useAllFilesPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    @JvmStatic
    fun hasAllFilesAccess(): Boolean = useAllFilesPermission()

    @JvmStatic
    fun shouldShowRationale(): Boolean = useAllFilesPermission()

    @JvmStatic
    val isGranted: Boolean
        get() = useAllFilesPermission()

    /**
     * Whether the device's shared storage can be read: all-files access from API 30, below it
     * whether the storage root is readable, which the storage permission decides.
     */
    @JvmStatic
    fun hasStoragePermission(): Boolean =
        if (useAllFilesPermission()) Environment.isExternalStorageManager()
        else Environment.getExternalStorageDirectory().canRead()

    @JvmStatic
    fun hasFileAccess(): Boolean = hasStoragePermission()

    @JvmStatic
    fun isStorageGranted(): Boolean = hasStoragePermission()

    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean =
        if (useAllFilesPermission()) Environment.isExternalStorageManager()
        else STORAGE_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    @JvmStatic
    fun hasPermission(context: Context): Boolean = hasStoragePermission(context)

    @JvmStatic
    fun hasPermissions(context: Context): Boolean = hasStoragePermission(context)

    @JvmStatic
    fun hasStorage(context: Context): Boolean = hasStoragePermission(context)

    @JvmStatic
    fun isPermissionGranted(context: Context): Boolean = hasStoragePermission(context)

    @JvmStatic
    fun hasFilePermission(context: Context): Boolean = hasStoragePermission(context)

    /** Whether a permission result granted every permission asked for (and any at all). */
    @JvmStatic
    fun isAllGranted(activity: Activity, permissions: Array<out String>, grantResults: IntArray): Boolean =
        permissions.isNotEmpty() && grantResults.size == permissions.size &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean =
        permissions.any { shouldShowRationale(activity, it) }

    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    /** Records that the storage permissions were asked for, which tells refusal for good apart. */
    @JvmStatic
    fun grant(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("storage", true).apply()
    }

    private fun wasRequested(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("storage", false)

    /** The storage permission state, one of the STATE_ values. */
    @JvmStatic
    fun getPermissionState(activity: Activity): Int = when {
        hasStoragePermission(activity) -> STATE_GRANTED
        shouldShowRationale(activity, STORAGE_PERMISSIONS) -> STATE_REFUSED
        wasRequested(activity) -> STATE_SETTINGS
        else -> STATE_REQUESTABLE
    }

    @JvmStatic
    fun permissionState(activity: Activity): Int = getPermissionState(activity)

    /**
     * How much of the picture library the app may read: [GALLERY_NONE], [GALLERY_PARTIAL] (only
     * the pictures the user picked, API 34+) or [GALLERY_FULL].
     */
    @JvmStatic
    fun checkPermissionState(context: Context): Int {
        fun granted(permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> when {
                granted(Manifest.permission.READ_MEDIA_IMAGES) -> GALLERY_FULL
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) -> GALLERY_PARTIAL
                else -> GALLERY_NONE
            }
            granted(Manifest.permission.READ_EXTERNAL_STORAGE) -> GALLERY_FULL
            else -> GALLERY_NONE
        }
    }

    @JvmStatic
    fun checkPermission(context: Context): Int = checkPermissionState(context)

    /** Asks the system for the storage permissions with requestCode and records the request. */
    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int) {
        grant(activity)
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode)
    }

    /**
     * Asks for the storage permissions unless they are held. With explain set, a refused state is
     * returned instead of asking, so the caller can show its explanation or settings prompt first.
     * Returns the state before the request.
     */
    @JvmStatic
    @JvmOverloads
    fun requestPermission(activity: Activity, requestCode: Int, explain: Boolean? = null): Int {
        val state = getPermissionState(activity)
        if (state == STATE_GRANTED) return state
        if (explain == true && (state == STATE_REFUSED || state == STATE_SETTINGS)) return state
        requestPermissions(activity, requestCode)
        return state
    }

    @JvmStatic
    fun checkPermissionState(activity: Activity, requestCode: Int, explain: Boolean): Int =
        requestPermission(activity, requestCode, explain)

    @JvmStatic
    fun checkPermission(activity: Activity, requestCode: Int, explain: Boolean): Int =
        requestPermission(activity, requestCode, explain)

    @JvmStatic
    fun requestStoragePermission(activity: Activity, requestCode: Int, explain: Boolean): Int =
        requestPermission(activity, requestCode, explain)

    @JvmStatic
    fun requestFilePermission(activity: Activity, requestCode: Int, explain: Boolean): Int =
        requestPermission(activity, requestCode, explain)

    /** Asks for the picture permission: READ_MEDIA_IMAGES from API 33, else storage. */
    @JvmStatic
    @JvmOverloads
    fun requestMediaPermission(activity: Activity, requestCode: Int, explain: Boolean = false): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return requestPermission(activity, requestCode, explain)
        }
        val permission = Manifest.permission.READ_MEDIA_IMAGES
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return STATE_GRANTED
        }
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return STATE_REQUESTABLE
    }

    @JvmStatic
    fun requestGalleryPermission(activity: Activity, requestCode: Int) {
        requestMediaPermission(activity, requestCode, false)
    }

    /** The app's page in the system settings, where a permission refused for good can be granted. */
    @JvmStatic
    fun buildSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))

    @JvmStatic
    fun getSettingsIntent(context: Context): Intent = buildSettingsIntent(context)

    /** The system page that grants all-files access (API 30+); null below it. */
    @JvmStatic
    fun buildAllFilesIntent(): Intent? =
        if (useAllFilesPermission()) Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION) else null

    @JvmStatic
    fun createSettingsIntent(): Intent? = buildAllFilesIntent()

    @JvmStatic
    fun openAppSettings(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(buildSettingsIntent(activity), requestCode)
    }

    @JvmStatic
    fun openPermissionSettings(activity: Activity, requestCode: Int) = openAppSettings(activity, requestCode)

    /** Opens the all-files access page for a result; below API 30 the app's settings page. */
    @JvmStatic
    fun openAllFilesSettings(activity: Activity, requestCode: Int) {
        val intent = buildAllFilesIntent() ?: buildSettingsIntent(activity)
        activity.startActivityForResult(intent, requestCode)
    }

    /** The main screen's names: the picture library's access level, and storage access. */
    @JvmStatic
    fun getStorageState(context: Context): Int = checkPermissionState(context)

    @JvmStatic
    fun hasAllFilesAccess(context: Context): Boolean = hasStoragePermission(context)
}
