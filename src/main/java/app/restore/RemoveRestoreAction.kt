/*
 * Discards a pending restore: it clears the repo's restore fields, deletes the re-erase directory
 * tree and clears the stored document, so nothing is left to resume.
 */
package app.restore

import android.content.Context
import app.ai.AiDocumentStore
import app.fileutil.FileUtil
import java.io.File

class RemoveRestoreAction(private val repo: RestoreRepo, private val context: Context) {
    operator fun invoke() {
        repo.restoreInfo = null
        repo.pendingRecord = null
        val reEraseDir = File(AiDocumentStore.StoreFactory.getReEraseDir(context))
        FileUtil.deleteRecursively(reEraseDir)
        AiDocumentStore.getInstance(context).clearDocument(context)
    }
}
