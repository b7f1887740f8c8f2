package app.room

import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

/** A pooled Room query whose string arguments may be null (bound as NULL). */
class RoomStatement private constructor(private val query: RoomSQLiteQuery) : SupportSQLiteQuery by query {

    fun bindString(index: Int, value: String?) {
        if (value == null) query.bindNull(index) else query.bindString(index, value)
    }

    /** Hands the query back to the pool. */
    fun release() = query.release()

    companion object {
        /** A query for [sql] with room for [argCount] bound arguments; release it when done. */
        @JvmStatic
        fun acquire(argCount: Int, sql: String): RoomStatement = RoomStatement(RoomSQLiteQuery.acquire(sql, argCount))
    }
}
