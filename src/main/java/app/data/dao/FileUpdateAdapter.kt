/*
 * Binds an AiFile into a Room update of the `fil` table, using the same column order and JSON
 * serialization as FileInsertionAdapter plus a final WHERE id placeholder. FileDao_Impl.update and
 * updateAll run it through handle and handleMultiple inside a transaction, and Room calls bind
 * once per entity.
 */
package app.data.dao

import ai.folder.AiFile
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import app.imagecrop.CropData
import app.imagecrop.CropDataHelper
import app.imagecrop.FilterData
import app.imagecrop.FilterDataHelper
import app.imagecrop.OcrResult
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl

class FileUpdateAdapter(
    val dao: FileDao_Impl,
    __db: AppDatabase_Impl) : EntityDeletionOrUpdateAdapter<AiFile>(__db) {
    /**
     * UPDATE OR ABORT raises an error and reverts this statement on a constraint conflict; an id
     * with no row updates nothing, without error.
     */
    override fun createQuery(): String = "UPDATE OR ABORT `fil` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pageOrder` = ?,`note` = ?,`cropData` = ?,`filterData` = ?,`ocrResult` = ?,`aiFileType` = ?,`i1` = ?,`i2` = ?,`i3` = ?,`l1` = ?,`l2` = ?,`l3` = ?,`s1` = ?,`s2` = ?,`s3` = ?,`oj` = ? WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: AiFile) {
        // entity.id sets the id column to its own value, so the key does not change; the row is
        // chosen by the WHERE id bound last.
        statement.bindLong(1, entity.id)
        if (entity.dirPath == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, entity.dirPath!!)
        }
        if (entity.fileName == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.fileName!!)
        }
        if (entity.displayName == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, entity.displayName!!)
        }
        statement.bindLong(5, entity.createTime)
        statement.bindLong(6, entity.lastEditTime)
        statement.bindLong(7, entity.pageOrder.toLong())
        if (entity.note == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, entity.note!!)
        }
        // Each update rewrites the whole row, so crop, filter and OCR JSON are reserialized even
        // when only one field changed.
        val cropData: String = CropDataHelper.toJson(entity.cropData)
        statement.bindString(9, cropData)
        val filterDataJson: String = FilterDataHelper.toJson(entity.filterData)
        statement.bindString(10, filterDataJson)
        val ocrResultJson: String = OcrResult.OcrResultJson.toJson(entity.ocrResult)
        statement.bindString(11, ocrResultJson)
        // aiFileType is stored by enum constant name, which getAll turns back with valueOf.
        val _tmp: String? = entity.aiFileType.name
        if (_tmp == null) {
            statement.bindNull(12)
        } else {
            statement.bindString(12, _tmp)
        }
        // i1 to i3 take exampleTag, backupInt2 and scanTag widened to Long, and l1 to l3 the three
        // backup longs.
        statement.bindLong(13, entity.exampleTag.toLong())
        statement.bindLong(14, entity.backupInt2.toLong())
        statement.bindLong(15, entity.scanTag.toLong())
        statement.bindLong(16, entity.backupLong1)
        statement.bindLong(17, entity.backupLong2)
        statement.bindLong(18, entity.backupLong3)
        if (entity.removeFilterName == null) {
            statement.bindNull(19)
        } else {
            statement.bindString(19, entity.removeFilterName!!)
        }
        if (entity.coverInfoJson == null) {
            statement.bindNull(20)
        } else {
            statement.bindString(20, entity.coverInfoJson!!)
        }
        if (entity.backupString4 == null) {
            statement.bindNull(21)
        } else {
            statement.bindString(21, entity.backupString4!!)
        }
        if (entity.otherJson == null) {
            statement.bindNull(22)
        } else {
            statement.bindString(22, entity.otherJson!!)
        }
        // Placeholder 23 is the WHERE clause; with id 12, the statement rewrites the row whose id
        // is 12 and no other.
        statement.bindLong(23, entity.id)
    }
}
