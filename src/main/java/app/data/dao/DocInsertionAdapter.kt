/*
 * Binds an AiDocument into a Room insert statement for the `doc` table, mapping each entity field
 * to one column in a fixed placeholder order. Room's EntityInsertionAdapter compiles createQuery
 * once and calls bind for each entity, so the placeholder numbers in bind must follow the column
 * list exactly, and adding a column means changing both.
 */
package app.data.dao

import ai.folder.AiDocument
import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import app.pack.DocDaoImpl
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl

class DocInsertionAdapter(
    val holder: DocDaoImpl,
    __db: AppDatabase_Impl): EntityInsertionAdapter<AiDocument>(__db) {
    /**
     * nullif(?, 0) stores an id of 0 as NULL, which lets SQLite assign a new key when id is an
     * integer primary key; INSERT OR REPLACE makes a nonzero id that already exists overwrite that
     * row instead of failing.
     */
    override fun createQuery(): String = "INSERT OR REPLACE INTO `doc` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pinnedTime`,`pdfPageSizeType`,`pdfPageOrientationType`,`i1`,`i2`,`i3`,`l1`,`l2`,`l3`,`s1`,`s2`,`s3`,`oj`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: AiDocument) {
        statement.bindLong(1, entity.documentId)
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
        statement.bindLong(6, entity.editTime)
        if (entity.pinnedTime == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, entity.pinnedTime!!)
        }
        // The two PDF enums are stored by constant name, so renaming a constant changes what is
        // written.
        val _tmp: String? = entity.pdfPageSizeType.name
        if (_tmp == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, _tmp)
        }
        val _tmp_1: String? = entity.pdfPageOrientationType.name
        if (_tmp_1 == null) {
            statement.bindNull(9)
        } else {
            statement.bindString(9, _tmp_1)
        }
        // Int fields are widened with toLong because bindLong is the only integer binder; i1 to l3
        // take newUser, shared, scanCreate and the three backup longs in that order.
        statement.bindLong(10, entity.newUser.toLong())
        statement.bindLong(11, entity.shared.toLong())
        statement.bindLong(12, entity.scanCreate.toLong())
        statement.bindLong(13, entity.backupLong1)
        statement.bindLong(14, entity.backupLong2)
        statement.bindLong(15, entity.backupLong3)
        if (entity.documentType == null) {
            statement.bindNull(16)
        } else {
            statement.bindString(16, entity.documentType!!)
        }
        if (entity.docInfoJsonString == null) {
            statement.bindNull(17)
        } else {
            statement.bindString(17, entity.docInfoJsonString!!)
        }
        if (entity.backupString3 == null) {
            statement.bindNull(18)
        } else {
            statement.bindString(18, entity.backupString3!!)
        }
        if (entity.otherJson == null) {
            statement.bindNull(19)
        } else {
            statement.bindString(19, entity.otherJson!!)
        }
    }
}
