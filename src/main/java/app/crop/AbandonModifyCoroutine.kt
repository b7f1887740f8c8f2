/*
 * Abandons crop edits by clearing restore records and the current document, then asking the
 * restore repository to save its cache.
 */
package app.crop

import app.ai.AiDocumentStore
import app.restore.RestoreRepo
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity

internal suspend fun abandonModify(activity: CutActivity) {
    RestoreRepo.getInstance().clearRecords()
    AiDocumentStore.getInstance(activity).clearDocument(activity)
    RestoreRepo.getInstance().saveCacheAsync(activity)
}
