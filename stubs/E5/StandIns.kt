// A stand-in for obfuscated helpers of the event store of Google's data transport runtime, because
// that library is not part of this build: runs a function on a cursor and closes it.
package E5

import android.database.Cursor

class l_2 {
    /** A function of one value. */
    interface a_2 {
        fun apply(o: Any?): Any?
    }

    companion object {
        /** Hands [cursor] to [function] and closes it afterwards. */
        @JvmStatic
        fun k(cursor: Cursor, function: a_2): Any? = cursor.use { function.apply(it) }
    }
}
