/*
 * Records a scan stopped at the camera stage (pageCount 1), with its id range, document type and
 * the store's current document when there is one. It writes the record to disk through
 * RestoreRepo.backupAiDocument, then keeps it as the repo's pendingRecord.
 */
package app.restore

import android.content.Context
import app.ai.AiDocumentStore
import app.enums.DocumentType

suspend fun backupInCameraPage(startId: Long?, endId: Long?, kind: DocumentType, context: Context, restoreRepo: RestoreRepo) {
    val record = RestoreState()
    record.pageCount = 1
    record.startId = startId
    record.endId = endId
    record.documentType = kind

    val aiDocumentStore = AiDocumentStore.storeFactory.getInstance(context)
    val currentDocument = aiDocumentStore.currentDocument
    if (currentDocument != null) {
        record.settings = currentDocument
    }

    RestoreRepo.backupAiDocument(context, record)
    restoreRepo.pendingRecord = record
}
