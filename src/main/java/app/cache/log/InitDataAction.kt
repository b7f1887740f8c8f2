/*
 * Restores the backup log from its cache file into the repo, doing nothing when a log is already
 * held or no file exists.
 */
package app.cache.log

import android.content.Context
import app.bridge2.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class InitDataAction(private val repo: CreateLogRepo, private val context: Context) {

    suspend operator fun invoke() {

            try {
                // An in-memory log wins, so the file is never reread over it.
                if (repo.backupLog != null) return

                val file = java.io.File(
                    "${context.cacheDir.toString()}/ca_log_fo/re_logfi"
                )
                if (!file.exists()) return

                val json = withContext(Dispatchers.IO) {
                    File("${context.cacheDir.toString()}/ca_log_fo/re_logfi").readText()
                }
                val model = LogFile.fromJson(json)
                repo.backupLog = model
            } catch (t: Exception) {
                ErrorLogger.logError("clrinit", t)
            }

    }
}
