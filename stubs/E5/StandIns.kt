// A stand-in for obfuscated helpers of the event store of Google's data transport runtime, because
// that library is not part of this build: runs a function on a cursor and closes it.
package E5

import android.database.Cursor

/**
 * The event store; made from its two clocks, its settings ([e_2]), its schema ([t_2]) and the
 * package name's provider. It keeps nothing, since no event is ever scheduled here.
 */
class l_2() {
    constructor(wallClock: Any?, uptimeClock: Any?, config: e_2, schema: t_2, packageName: xb.a_2) : this()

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

/** The event store's settings. */
open class e_2

/** The event store's database schema. */
open class t_2

/** The providers of the event store's parts: [a_2.a] gives its default settings. */
object g_2 {
    object a_2 {
        @JvmField val a: Part = Part { e_2() }
    }

    /** Gives one part. */
    fun interface Part {
        fun get(): Any?
    }
}
