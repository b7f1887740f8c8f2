/*
 * Holds the insert adapter for media_file_tb together with the column list, the placeholder list
 * and the binder that the package's other media file insert adapter also uses. The order of the
 * names in MEDIA_FILE_COLUMNS, the 35 placeholders in MEDIA_FILE_VALUES and the indices in
 * bindMediaFile must match one for one. Adding a column means changing all three.
 */
package app.data.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import files.media.MediaFileModel

/**
 * Inserts a found file into media_file_tb. A file already stored under the same path and name
 * keeps its row, and with it its view state and flags.
 */
class MediaFileInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<MediaFileModel>(database) {
    /**
     * OR IGNORE skips a row that conflicts with a stored one, rather than failing the insert or
     * overwriting the stored row.
     */
    override fun createQuery(): String = "INSERT OR IGNORE INTO `media_file_tb` ($MEDIA_FILE_COLUMNS) VALUES ($MEDIA_FILE_VALUES)"

    override fun bind(statement: SupportSQLiteStatement, entity: MediaFileModel) {
        bindMediaFile(statement, entity)
    }
}

/**
 * The 35 columns of media_file_tb in table order, and their placeholders; an id of 0 becomes NULL
 * so that a new key is assigned.
 */
internal const val MEDIA_FILE_COLUMNS = "`id`,`file_type`,`pages`,`horizon`,`dark`,`pbp`,`last_view_page`,`modified_time`,`create_time`,`file_name`,`file_path`,`file_length`,`pwd_status`,`pwd`,`collected`,`collected_time`,`pin`,`pin_time`,`shared`,`shared_time`,`opened`,`opened_time`,`edited`,`edited_time`,`last_scan_time`,`i1`,`i2`,`i3`,`l1`,`l2`,`l3`,`s1`,`s2`,`s3`,`oj`"
/**
 * Only the first placeholder is wrapped in nullif, because only the id treats 0 as "not yet
 * assigned".
 */
internal const val MEDIA_FILE_VALUES = "nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"

/**
 * Binds a model to the 35 columns of MEDIA_FILE_COLUMNS.
 */
internal fun bindMediaFile(statement: SupportSQLiteStatement, entity: MediaFileModel) {
    // The id is bound as given; 0 is turned into NULL by the statement, not here.
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.fileType.toLong())
    statement.bindLong(3, entity.pages.toLong())
    // The flags and view settings are Int fields stored as integer columns.
    statement.bindLong(4, entity.horizontal.toLong())
    statement.bindLong(5, entity.dark.toLong())
    statement.bindLong(6, entity.pageByPage.toLong())
    statement.bindLong(7, entity.lastViewPage.toLong())
    statement.bindLong(8, entity.modifiedTimestamp)
    statement.bindLong(9, entity.createTimestamp)
    statement.bindString(10, entity.fileName)
    statement.bindString(11, entity.filePath)
    statement.bindLong(12, entity.fileLength)
    statement.bindLong(13, entity.pwdStatus.toLong())
    statement.bindString(14, entity.pwd)
    statement.bindLong(15, entity.collected.toLong())
    statement.bindLong(16, entity.collectedTimestamp)
    statement.bindLong(17, entity.pin.toLong())
    statement.bindLong(18, entity.pinnedTimestamp)
    statement.bindLong(19, entity.shared.toLong())
    statement.bindLong(20, entity.sharedTimestamp)
    statement.bindLong(21, entity.opened.toLong())
    statement.bindLong(22, entity.openedTimestamp)
    statement.bindLong(23, entity.edited.toLong())
    statement.bindLong(24, entity.editedTimestamp)
    statement.bindLong(25, entity.lastScanTimestamp)
    statement.bindLong(26, entity.backupInt1.toLong())
    statement.bindLong(27, entity.backupInt2.toLong())
    statement.bindLong(28, entity.backupInt3.toLong())
    statement.bindLong(29, entity.backupLong1)
    statement.bindLong(30, entity.backupLong2)
    statement.bindLong(31, entity.backupLong3)
    statement.bindString(32, entity.backupString1)
    statement.bindString(33, entity.backupString2)
    statement.bindString(34, entity.backupString3)
    // Index 35 is the last column, oj, so the bind count matches the 35 placeholders.
    statement.bindString(35, entity.otherJson)
}
