package statements

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * A reusable statement of the app database, chosen by kind: 2 deletes a `fil` row by id.
 */
class DaoSharedStatement(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = when (kind) {
        2 -> "DELETE FROM fil WHERE id = ?"
        else -> throw IllegalArgumentException("Unknown statement kind $kind")
    }
}
