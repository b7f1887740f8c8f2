package updateinfo

/** A newer version of the app: its version code, and whether this install is older than it. */
data class UpdateInfo(val versionCode: Int, val hasUpdate: Boolean)
