/*
 * Clears the backup log from memory, then deletes its whole cache folder.
 */
package app.cache.log

import android.content.Context
import java.io.File

class RemoveLogAction(private val repo: CreateLogRepo, private val context: Context) {
    operator fun invoke() {
        // Cleared first, so the in-memory log is gone even if deletion fails.
        repo.backupLog = null
        try {
            val folder = File(context.cacheDir, "ca_log_fo")
            app.fileutil.FileUtil.deleteRecursively(folder)
        } catch (e: Exception) {
            app.bridge2.ErrorLogger.logError("clrrm", e)
        }
    }
}
