package provider

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * A reusable statement of the app database, chosen by kind: 2 deletes a `fol` row by id.
 */
class DaoProvider(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = when (kind) {
        2 -> "DELETE FROM fol WHERE id = ?"
        else -> throw IllegalArgumentException("Unknown statement kind $kind")
    }
}
