// A stand-in for obfuscated player types of a media player library, because those internal
// names exist in no served jar: a player state, a player error and a player listener.
package z0

/** A player state the app only passes on. */
open class q_2

/** A player error. */
open class K_2(message: String?, cause: Throwable?, val errorCode: Int) : Exception(message, cause)

class A_2 {
    /** Told about player events. */
    interface c_2 {
        /** The player failed with [error]. */
        fun a(error: K_2)

        /** A seek was processed. */
        fun N()
    }
}
