/*
 * Snapshots the crop stage like the camera step, but with id 2, and stores whether cropping is
 * enabled on the log.
 */
package app.cache.log

import android.content.Context
import app.enums.DocumentType

class BackupCropPageAction(
    private val repo: CreateLogRepo,
    private val context: Context,
    private val pageType: DocumentType,
    private val cropEnabled: Boolean,
) {
    suspend operator fun invoke() {
        if (repo.shouldSkipBackup(context)) return
        val model = repo.backupLog ?: LogFile()
        model.id = 2
        model.parentId = null
        model.type = pageType
        model.enabled = cropEnabled
        // Filter settings reach prefs only when cropping is on, while the camera step always syncs
        // them.
        repo.updateFromCacheByStage(
            context = context,
            logFileModel = model,
            stage = CreateLogRepo.LogStage.ENTER_CROP,
            syncFilterToPrefs = cropEnabled,
        )
        repo.syncAndCopyFromAiFile(context, model)
        repo.removeLog(context)
        repo.backupLog = model
    }
}
