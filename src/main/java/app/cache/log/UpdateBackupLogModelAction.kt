/*
 * Refreshes the held backup log from AI files and stores it back, doing nothing when no log is
 * held.
 */
package app.cache.log

import android.content.Context

class UpdateBackupLogModelAction(
    private val repo: CreateLogRepo,
    private val context: Context,
) {
    suspend operator fun invoke() {
        val model = repo.backupLog ?: return
        repo.syncAndCopyFromAiFile(context, model)
        repo.backupLog = model
    }
}
