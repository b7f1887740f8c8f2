/*
 * Binds an AiFile into a Room insert statement for the `fil` table, 22 columns in the order of
 * createQuery. Crop, filter and OCR objects are serialized to JSON strings through their helpers
 * before binding, and the file type enum is stored by name, so FileDao_Impl.getAll can rebuild
 * them with the matching fromJson, parse and valueOf calls.
 */
package app.data.dao

import ai.folder.AiFile
import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import app.imagecrop.CropData
import app.imagecrop.CropDataHelper
import app.imagecrop.FilterData
import app.imagecrop.FilterDataHelper
import app.imagecrop.OcrResult
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl

class FileInsertionAdapter(
    val dao: FileDao_Impl,
    __db: AppDatabase_Impl) : EntityInsertionAdapter<AiFile>(__db) {
    /**
     * nullif(?, 0) turns an unsaved id of 0 into NULL so the database assigns a key; a nonzero id
     * that already exists is overwritten by INSERT OR REPLACE, so insert can also save over an
     * existing row.
     */
    override fun createQuery(): String = "INSERT OR REPLACE INTO `fil` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pageOrder`,`note`,`cropData`,`filterData`,`ocrResult`,`aiFileType`,`i1`,`i2`,`i3`,`l1`,`l2`,`l3`,`s1`,`s2`,`s3`,`oj`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: AiFile) {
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
        // pageOrder is stored as Long and read back with getInt, so values must fit in an Int.
        statement.bindLong(7, entity.pageOrder.toLong())
        if (entity.note == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, entity.note!!)
        }
        // The three JSON columns are bound with bindString only, so getAll's non-null reads of
        // them hold for rows written here.
        val cropData: String = CropDataHelper.toJson(entity.cropData)
        statement.bindString(9, cropData)
        val filterDataJson: String = FilterDataHelper.toJson(entity.filterData)
        statement.bindString(10, filterDataJson)
        val ocrResultJson: String = OcrResult.OcrResultJson.toJson(entity.ocrResult)
        statement.bindString(11, ocrResultJson)
        val _tmp: String? = entity.aiFileType.name
        if (_tmp == null) {
            statement.bindNull(12)
        } else {
            statement.bindString(12, _tmp)
        }
        // i1 holds exampleTag, i2 backupInt2, i3 scanTag, s1 removeFilterName, s2 coverInfoJson and s3 backupString4.
        statement.bindLong(13, entity.exampleTag.toLong())
        statement.bindLong(14, entity.backupInt2.toLong())
        statement.bindLong(15, entity.scanTag.toLong())
        statement.bindLong(16, entity.backupLong1)
        statement.bindLong(17, entity.backupLong2)
        statement.bindLong(18, entity.backupLong3)
        // getAll reads note, s1, s2, s3 and oj back with non-null assertions, so these columns are
        // expected to hold strings rather than NULL.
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
    }
}
