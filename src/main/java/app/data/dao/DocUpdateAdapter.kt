/*
 * Binds an AiDocument into a Room update statement for the `doc` table.
 * EntityDeletionOrUpdateAdapter compiles createQuery and invokes bind for each entity it handles,
 * so bind must fill the 19 SET placeholders in column order and then the WHERE id as placeholder
 * 20.
 */
package app.data.dao

import ai.folder.AiDocument
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import app.pack.DocDaoImpl
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl

class DocUpdateAdapter(
    val holder: DocDaoImpl,
    __db: AppDatabase_Impl): EntityDeletionOrUpdateAdapter<AiDocument>(__db) {
    /**
     * UPDATE OR ABORT stops and reverts this statement on a constraint conflict and raises an
     * error; an id with no stored row matches nothing, so zero rows change.
     */
    override fun createQuery(): String =
        "UPDATE OR ABORT `doc` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pinnedTime` = ?,`pdfPageSizeType` = ?,`pdfPageOrientationType` = ?,`i1` = ?,`i2` = ?,`i3` = ?,`l1` = ?,`l2` = ?,`l3` = ?,`s1` = ?,`s2` = ?,`s3` = ?,`oj` = ? WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: AiDocument) {
        // documentId fills both the SET id and, last, the WHERE id, so a row keeps its key; for
        // example documentId 7 rewrites row 7 with id 7.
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
        // Enums are written by name and Int flags as Long, matching DocInsertionAdapter so both
        // paths store the same format.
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
        // Placeholder 20 belongs to the WHERE clause, which picks the row by the entity's own
        // documentId.
        statement.bindLong(20, entity.documentId)
    }
}
