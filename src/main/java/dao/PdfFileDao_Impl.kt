/*
 * Turns a PDFFileModel into SQL for pdf_file_tb through two Room adapters: insert runs an INSERT
 * OR REPLACE and returns the row id, and update runs an UPDATE matched on id. Both public methods
 * first check that no suspending transaction is open, then wrap the adapter call so that a throw
 * leaves the table untouched.
 */
package dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import model.PDFFileModel

/**
 * PdfFileDao over pdf_file_tb. The model's name, path, size, page count, change time and password
 * fill their columns; an inserted row's other columns start at 0 or "", and an update leaves them
 * as they are. Each write runs in its own transaction.
 */
class PdfFileDao_Impl(private val database: RoomDatabase) : PdfFileDao {

    private val insertAdapter = object : EntityInsertionAdapter<PDFFileModel>(database) {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a new row id: a model with id 0
        // becomes a new row, while one with id 7 replaces row 7.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `pdf_file_tb` (`id`,`file_type`,`pages`,`horizon`,`dark`,`pbp`,`last_view_page`,`modified_time`,`create_time`,`file_name`,`file_path`,`file_length`,`pwd_status`,`pwd`,`collected`,`collected_time`,`pin`,`pin_time`,`shared`,`shared_time`,`opened`,`opened_time`,`edited`,`edited_time`,`last_scan_time`,`i1`,`i2`,`i3`,`l1`,`l2`,`l3`,`s1`,`s2`,`s3`,`oj`) " +
                "VALUES (nullif(?, 0),1,?,0,0,0,0,?,?,?,?,?,?,?,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,'','','','')"

        // Indexes follow the placeholders in order. lastModified fills both modified_time (3) and
        // create_time (4), so a replaced row also gets a new create time.
        override fun bind(statement: SupportSQLiteStatement, entity: PDFFileModel) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.pageCount.toLong())
            statement.bindLong(3, entity.lastModified)
            statement.bindLong(4, entity.lastModified)
            statement.bindString(5, entity.fileName)
            statement.bindString(6, entity.filePath)
            statement.bindLong(7, entity.size)
            statement.bindLong(8, entity.pwdStatus.toLong())
            statement.bindString(9, entity.pwd)
        }
    }

    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<PDFFileModel>(database) {
        override fun createQuery(): String =
            "UPDATE `pdf_file_tb` SET `pages` = ?,`modified_time` = ?,`file_name` = ?,`file_path` = ?,`file_length` = ?,`pwd_status` = ?,`pwd` = ? WHERE `id` = ?"

        // The id goes last, into the WHERE placeholder. An id that matches no row changes nothing,
        // and update does not use the row count that handle returns.
        override fun bind(statement: SupportSQLiteStatement, entity: PDFFileModel) {
            statement.bindLong(1, entity.pageCount.toLong())
            statement.bindLong(2, entity.lastModified)
            statement.bindString(3, entity.fileName)
            statement.bindString(4, entity.filePath)
            statement.bindLong(5, entity.size)
            statement.bindLong(6, entity.pwdStatus.toLong())
            statement.bindString(7, entity.pwd)
            statement.bindLong(8, entity.id)
        }
    }

    override fun insert(file: PDFFileModel): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val id = insertAdapter.insertAndReturnId(file)
            // The transaction is marked successful only after the write has returned. If the write
            // throws, endTransaction in finally rolls it back. On success, the transaction commits
            // before the id reaches the caller.
            database.setTransactionSuccessful()
            return id
        } finally {
            database.endTransaction()
        }
    }

    /** Writes the file's fields into its stored row, found by id. */
    fun update(file: PDFFileModel) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            updateAdapter.handle(file)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
