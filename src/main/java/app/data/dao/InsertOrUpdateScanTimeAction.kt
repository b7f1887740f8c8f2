/*
 * Wraps a batch insert of MediaFileModel rows as a suspend function of a CoroutineScope, running
 * the dao's batch insert adapter inside one database transaction.
 */
package app.data.dao

import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope

/**
 * Inserts all models in one transaction and returns the new row ids.
 */
class InsertOrUpdateScanTimeAction(
    val dao: MediaFileDaoImpl,
    val list: ArrayList<MediaFileModel>,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        val db = dao.database
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        val ids: List<Long>
        try {
            // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back every row of the batch.
            ids = dao.batchInsertAdapter.insertAndReturnIdsList(list)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return ids
    }
}
