/*
 * Snapshots the camera stage into the repo's backup log. It reuses or creates the log, marks it id
 * 1 with no parent, and refreshes it from cache and AI files.
 */
package app.cache.log

import android.content.Context
import app.enums.DocumentType

class BackupCameraPageAction(
    private val repo: CreateLogRepo,
    private val context: Context,
    private val pageType: DocumentType,
) {
    suspend operator fun invoke() {
        if (repo.shouldSkipBackup(context)) return
        val model = repo.backupLog ?: LogFile()
        model.id = 1
        model.parentId = null
        model.type = pageType
        repo.updateFromCacheByStage(
            context = context,
            logFileModel = model,
            stage = CreateLogRepo.LogStage.CAMERA_TAKE,
            syncFilterToPrefs = true,
        )
        repo.syncAndCopyFromAiFile(context, model)
        repo.removeLog(context)
        // Assigned last, so backupLog ends as this model whatever removeLog does.
        repo.backupLog = model
    }
}
