package statements

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * A reusable statement of the app database, chosen by kind: 1 deletes a `doc` row by id.
 */
class IndexedStatement(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = when (kind) {
        1 -> "DELETE FROM doc WHERE id = ?"
        else -> throw IllegalArgumentException("Unknown statement kind $kind")
    }
}
