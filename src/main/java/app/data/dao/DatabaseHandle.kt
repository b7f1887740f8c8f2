package app.data.dao

import ai.folder.AiFolder
import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl

/**
 * Binds an AiFolder into the `fol` insert. An id of 0 gets a new key; any other id replaces the
 * row that holds it.
 */
class DatabaseHandle(__db: AppDatabase_Impl) : EntityInsertionAdapter<AiFolder>(__db) {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `fol` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pinnedTime`,`i1`,`i2`,`i3`,`l1`,`l2`,`l3`,`s1`,`s2`,`s3`,`oj`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: AiFolder) {
        bindFolder(statement, entity)
    }
}

/**
 * Binds the 17 `fol` columns in table order; the update statement appends the id at 18.
 */
internal fun bindFolder(statement: SupportSQLiteStatement, entity: AiFolder) {
    statement.bindLong(1, entity.id)
    statement.bindString(2, entity.dirPath)
    statement.bindString(3, entity.fileName)
    statement.bindString(4, entity.displayName)
    statement.bindLong(5, entity.createTime)
    statement.bindLong(6, entity.lastEditTime)
    val pinnedTime = entity.pinnedTime
    if (pinnedTime == null) {
        statement.bindNull(7)
    } else {
        statement.bindLong(7, pinnedTime)
    }
    statement.bindLong(8, entity.backupInt1.toLong())
    statement.bindLong(9, entity.backupInt2.toLong())
    statement.bindLong(10, entity.backupInt3.toLong())
    statement.bindLong(11, entity.backupLong1)
    statement.bindLong(12, entity.backupLong2)
    statement.bindLong(13, entity.backupLong3)
    statement.bindString(14, entity.backupString1)
    statement.bindString(15, entity.backupString2)
    statement.bindString(16, entity.backupString3)
    statement.bindString(17, entity.otherJson)
}
