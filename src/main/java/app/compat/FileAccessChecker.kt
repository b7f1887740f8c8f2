package app.compat

import android.content.Context
import java.io.File

/**
 * Where on shared storage the app may not read files directly: every app's Android/data and
 * Android/obb folders, closed to other apps from API 30. The app's own folders there are its
 * accessible folders.
 */
object FileAccessChecker {
    private val RESTRICTED = listOf("/Android/data", "/Android/obb")

    @JvmStatic
    fun isRestrictedDirectory(context: Context, dir: File): Boolean {
        val path = dir.absolutePath
        return RESTRICTED.any { path.contains("$it/") || path.endsWith(it) }
    }

    @JvmStatic
    fun isRestricted(context: Context, file: File): Boolean = isRestrictedDirectory(context, file)

    /** The app's own folders on shared storage (files, cache, obb), as absolute paths. */
    @JvmStatic
    fun getAccessibleFolders(context: Context): List<String> =
        (context.getExternalFilesDirs(null).toList() + context.externalCacheDirs.toList() + context.obbDirs.toList())
            .filterNotNull()
            .map { it.absolutePath }
}
