/*
 * Writes the log as JSON to the cache file that InitDataAction reads back, logging rather than
 * throwing any failure.
 */
package app.cache.log

import android.content.Context
import java.io.File

class BackupLogModelAction(
    private val context: Context,
    private val model: LogFile,
) {
    suspend operator fun invoke() {
        try {
            val file = File(
                "${context.cacheDir.toString()}/ca_log_fo/re_logfi"
            )
            // Recreates the folder, which RemoveLogAction deletes.
            file.parentFile?.let { parent ->
                if (!parent.exists()) parent.mkdirs()
            }
            app.fileutil.FileUtil.writeStringToFile(model.toJson(), file)
        } catch (t: Throwable) {
            app.bridge2.ErrorLogger.logError("clrbm", t)
        }
    }
}
