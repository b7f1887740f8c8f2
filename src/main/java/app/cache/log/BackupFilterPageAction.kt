/*
 * Snapshots the filter-init stage with id 3, reusing or creating the backup log and refreshing it
 * from cache and AI files.
 */
package app.cache.log

import android.content.Context
import app.enums.DocumentType

class BackupFilterPageAction(
    private val repo: CreateLogRepo,
    private val context: Context,
    private val pageType: DocumentType,
) {
    suspend operator fun invoke() {
        if (repo.shouldSkipBackup(context)) return
        val model = repo.backupLog ?: LogFile()
        model.id = 3
        model.parentId = null
        model.type = pageType
        // The prefs sync follows the enabled flag already on the log, such as one set by the crop
        // step.
        repo.updateFromCacheByStage(
            context = context,
            logFileModel = model,
            stage = CreateLogRepo.LogStage.FILTER_INIT,
            syncFilterToPrefs = model.enabled,
        )
        repo.syncAndCopyFromAiFile(context, model)
        repo.removeLog(context)
        repo.backupLog = model
    }
}
