/*
 * Records a scan stopped at the crop stage (pageCount 2), with its id range, document type,
 * autoCrop flag and the store's current document when there is one. It writes the record through
 * RestoreRepo.backupAiDocument and then keeps it as pendingRecord.
 */
package app.restore

import android.content.Context
import app.ai.AiDocumentStore
import app.enums.DocumentType

suspend fun backupInCropPage(startId: Long?, endId: Long?, kind: DocumentType, autoCrop: Boolean, context: Context, restoreRepo: RestoreRepo) {
    val record = RestoreState()
    record.pageCount = 2
    record.startId = startId
    record.endId = endId
    record.documentType = kind
    record.autoCrop = autoCrop

    val document = AiDocumentStore.storeFactory.getInstance(context)
    val currentDocument = document.currentDocument
    if (currentDocument != null) {
        record.settings = currentDocument
    }

    RestoreRepo.backupAiDocument(context, record)
    restoreRepo.pendingRecord = record
}
