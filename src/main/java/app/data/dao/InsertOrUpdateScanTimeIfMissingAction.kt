/*
 * Runs as a suspend function of a CoroutineScope: it looks up the model by file type, name and
 * path through the dao, then either updates the scan time or inserts inside a transaction.
 */
package app.data.dao

import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope

/**
 * Updates the scan time of an already stored file, or inserts the model and returns its row id.
 */
class InsertOrUpdateScanTimeIfMissingAction(
    val dao: MediaFileDaoImpl,
    val item: MediaFileModel,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        val result: Any
        // Any match, even several, takes the update path and the result is Unit; only an empty
        // lookup inserts and returns the new Long id.
        if (dao.getByPathAndName(item.fileType, item.fileName, item.filePath).isNotEmpty()) {
            // The new scan time is the model's modifiedTimestamp.
            dao.updateScanTime(item.fileName, item.filePath, item.filePath, item.modifiedTimestamp)
            result = Unit
        } else {
            val db = dao.database
            db.assertNotSuspendingTransaction()
            db.beginTransaction()
            val id: Long
            try {
                id = dao.insertAdapter.insertAndReturnId(item)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            result = id
        }
        return result
    }
}
