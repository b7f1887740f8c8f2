/*
 * Takes the latest version from the checker's update manager, runs VersionChecker on the IO
 * dispatcher, then reports the boolean to checker.onResult back on the caller's context.
 */
package app.upgrade

import app.dialog2.BaseActivity
import app.versioncheck.VersionChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpgradeCheckCoroutine(
    private val checker: UpgradePromptChecker,
    private val activity: BaseActivity
) {
    suspend fun run() {
        val version = checker.getUpdateManager().getLatestVersion().toString()
        val result = withContext(Dispatchers.IO) {
            VersionChecker.isNewVersionAvailable(activity, version)
        }
        checker.onResult(result)
    }
}
