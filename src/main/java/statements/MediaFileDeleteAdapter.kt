/*
 * Builds the delete statement that Room runs for each MediaFileModel. createQuery picks the SQL by
 * kind, and bind fills its one placeholder from the entity.
 */
package statements

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import files.media.MediaFileModel

/**
 * Deletes stored files from media_file_tb, chosen by kind: 1 matches the row by id.
 */
class MediaFileDeleteAdapter(database: RoomDatabase, private val kind: Int) :
    EntityDeletionOrUpdateAdapter<MediaFileModel>(database) {
    override fun createQuery(): String = when (kind) {
        1 -> "DELETE FROM `media_file_tb` WHERE `id` = ?"
        else -> throw IllegalArgumentException("Unknown statement kind $kind")
    }

    override fun bind(statement: SupportSQLiteStatement, entity: MediaFileModel) {
        // Placeholder 1 takes the id, so only the entity's id decides which row is deleted.
        statement.bindLong(1, entity.id)
    }
}
