// A stand-in for obfuscated error types of a media player library, because those internal names
// exist in no served jar: a timeout and the player error that carries it.
package G0

import java.util.concurrent.TimeoutException

/** A player operation that timed out. */
class K_2(message: String) : TimeoutException(message)

/** A player error of [type] with its [cause] and error code. */
class n(val type: Int, cause: Throwable, errorCode: Int) : z0.K_2(cause.message, cause, errorCode)
