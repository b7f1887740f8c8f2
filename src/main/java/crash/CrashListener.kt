/*
 * Callback that CrashHandler runs after logging an UnsatisfiedLinkError.
 */
package crash

interface CrashListener {
    fun onCrash()
}
