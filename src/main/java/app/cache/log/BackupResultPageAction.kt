/*
 * Snapshots the result stage into the backup log, linking it to the given result id and page type,
 * then refreshing it from cache and AI files.
 */
package app.cache.log

import android.content.Context
import app.enums.DocumentType

class BackupResultPageAction(
    private val repo: CreateLogRepo,
    private val context: Context,
    private val resultId: Long?,
    private val pageType: DocumentType,
) {
    suspend operator fun invoke() {
        if (repo.shouldSkipBackup(context)) return
        val model = repo.backupLog ?: LogFile()
        // Unlike the other stages, the id is kept, and a null resultId clears the parent link.
        model.parentId = resultId
        model.type = pageType
        repo.updateFromCacheByStage(
            context = context,
            logFileModel = model,
            stage = CreateLogRepo.LogStage.ENTER_RESULT,
            syncFilterToPrefs = model.enabled,
        )
        repo.syncAndCopyFromAiFile(context, model)
        repo.removeLog(context)
        repo.backupLog = model
    }
}
