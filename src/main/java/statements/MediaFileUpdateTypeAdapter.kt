package statements

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * A reusable media_file_tb statement, chosen by kind: 2 deletes the row with the given name, path
 * and file type.
 */
class MediaFileUpdateTypeAdapter(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = when (kind) {
        2 -> "DELETE FROM media_file_tb WHERE file_name = ? AND file_path = ? AND file_type = ?"
        else -> throw IllegalArgumentException("Unknown statement kind $kind")
    }
}
