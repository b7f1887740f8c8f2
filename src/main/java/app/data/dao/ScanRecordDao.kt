package app.data.dao

import ai.folder.AiFolder

/**
 * Declares listing, insert, update and delete operations for AiFolder records.
 */
interface ScanRecordDao {

    fun delete(record: AiFolder)

    fun getAll(): ArrayList<AiFolder>

    fun deleteById(id: Long)

    fun insert(record: AiFolder): Long

    fun update(record: AiFolder)
}
