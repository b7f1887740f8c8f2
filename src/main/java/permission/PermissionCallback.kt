package permission

/** Told whether the permission asked for was given. */
interface PermissionCallback {
    fun onGranted()
    fun onDenied()
}
