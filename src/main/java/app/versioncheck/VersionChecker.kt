package app.versioncheck

import android.content.Context
import updater.UpdateChecker

/**
 * Compares the store's newest version with this install.
 */
object VersionChecker {
    /** Whether [latestVersion], a version code, is newer than the installed one; an unreadable one is not. */
    @JvmStatic
    fun isNewVersionAvailable(context: Context, latestVersion: String): Boolean {
        val latest = latestVersion.toIntOrNull() ?: return false
        return latest > UpdateChecker.installedVersion(context)
    }
}
