/*
 * Process-wide holder for a reported flag and the active crash handler.
 */
package crash

object CrashState {
    var reported = false

    var handler: CrashHandler? = null
}
