package statements

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * A reusable media_file_tb update, chosen by kind: 1 sets a file's name, scan time and path,
 * matching the row by its old path (a rename, or a rescan of the same file).
 */
class MediaFileUpdateAdapter(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = when (kind) {
        1 -> "UPDATE media_file_tb SET file_name = ?, last_scan_time = ?, file_path = ? WHERE file_path = ?"
        else -> throw IllegalArgumentException("Unknown statement kind $kind")
    }
}
