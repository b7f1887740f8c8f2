/*
 * Replaces the raw picture for one AiFile's item in the cached log and saves the log. update uses
 * the repo's in-memory log, or loads it from JSON under cacheDir and stores it on the repo.
 */
package app.cache.log

import ai.folder.AiFile
import android.content.Context
import app.bridge2.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class RawPicUpdater(private val repo: CreateLogRepo, private val aiFile: AiFile, private val context: Context) {

    suspend fun update() {
        try {
            var logFile = repo.logFile
            if (logFile == null) {
                val tmpJsonPath = "${context.cacheDir}/ca_log_fo/re_logfi"
                if (!File(tmpJsonPath).exists()) {
                    return
                }
                val logJson = withContext(Dispatchers.IO) { File(tmpJsonPath).readText() }
                logFile = LogFile.fromJson(logJson)

                repo.logFile = logFile
            }
            // When no item matches or no source path exists, update returns without saving.
            val logFileItem = logFile.items.find { it.aiFileName == aiFile.fileName } ?: return
            val path = if (aiFile.hasRawFile(context)) aiFile.getRawPath(context) else aiFile.processingPicPath.orEmpty()
            if (path.isEmpty()) return
            val logFilePicPath = "ca_log_fo/log_pics/${logFileItem.aiFileName}/raw.jpg"
            val isCopied = repo.copyFileToCache(context, path, logFilePicPath, true)
            // If the copy fails, rawPicPath keeps its earlier value. Crop and filter data are
            // still cleared, and the size is read from that earlier path.
            if (isCopied) logFileItem.rawPicPath = logFilePicPath
            logFileItem.cropPointList = null
            logFileItem.filterName = null
            logFileItem.filterPicPath = null
            // The stored path is relative, so it is resolved against cacheDir here.
            val picAbsolutePath = File(context.cacheDir, logFileItem.rawPicPath).absolutePath
            val size = repo.getImageSize(picAbsolutePath)
            if (size.first > 0) logFileItem.rawWidth = size.first
            if (size.second > 0) logFileItem.rawHeight = size.second
            repo.saveLog(context, logFile)
        } catch (ex: Throwable) {
            ErrorLogger.log("clrura", ex)
        }
    }
}
