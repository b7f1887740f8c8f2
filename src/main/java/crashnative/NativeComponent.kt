package crashnative

/**
 * The native part of crash reporting, once it is loaded.
 */
interface NativeComponent {
    fun hasCrashDataForSession(sessionId: String): Boolean
}
