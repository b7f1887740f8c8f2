package app.data.dao

import ai.folder.AiFolder
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl

/**
 * Rewrites every column of the `fol` row with the folder's id; a folder with no row changes
 * nothing.
 */
class DaoFactory(__db: AppDatabase_Impl) : EntityDeletionOrUpdateAdapter<AiFolder>(__db) {
    override fun createQuery(): String = "UPDATE OR ABORT `fol` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pinnedTime` = ?,`i1` = ?,`i2` = ?,`i3` = ?,`l1` = ?,`l2` = ?,`l3` = ?,`s1` = ?,`s2` = ?,`s3` = ?,`oj` = ? WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: AiFolder) {
        bindFolder(statement, entity)
        statement.bindLong(18, entity.id)
    }
}
