package app.data.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import files.media.MediaFileModel

/**
 * Writes files into media_file_tb, replacing a stored row with the same id or the same path and
 * name.
 */
class MediaFileListInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<MediaFileModel>(database) {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `media_file_tb` ($MEDIA_FILE_COLUMNS) VALUES ($MEDIA_FILE_VALUES)"

    override fun bind(statement: SupportSQLiteStatement, entity: MediaFileModel) {
        bindMediaFile(statement, entity)
    }
}
